/*
 * Saves the accelerometer samples inside the chart's highlighted x-range as a CSV file when the
 * export dialog's confirm button is clicked. The name typed in the dialog is trimmed and stored on
 * the activity, then used as the file name in the public Documents directory. The chart's first
 * three data sets supply the x, y and z columns, matched by entry index, and the highlight
 * rectangle set on the activity bounds the range. Success, an empty name and a write failure are
 * each reported with a toast.
 */
package app.ui;

import android.content.DialogInterface;
import android.graphics.RectF;
import android.os.Environment;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.quadalor.remotecontrol.AccelChartActivity;
import com.github.mikephil.charting.data.Entry;

import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.LineDataSet;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public final class ExportCsvClickListener implements DialogInterface.OnClickListener {
    public final AccelChartActivity activity;
    public final EditText nameInput;

    public ExportCsvClickListener(AccelChartActivity activity, EditText nameInput) {
        this.activity = activity;
        this.nameInput = nameInput;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String inputValue = nameInput.getText().toString().trim();
        // The trimmed value is stored even when empty, so pathName may be blank after a rejected
        // attempt.
        activity.pathName = inputValue;

        if (!inputValue.isEmpty()) {
            String name = activity.pathName; // 文件名
            ChartData lastData = activity.chart.getData();
            Log.d("Save File", "Entering save file!");
            if (lastData != null) {
                if (activity.highlightRect == null) {
                    // Without a highlighted range nothing is exported and no message is shown.
                    return;
                }

                LineDataSet set1 = (LineDataSet) lastData.getDataSetByIndex(0); // 假设第一个数据集存储X轴数据
                LineDataSet set2 = (LineDataSet) lastData.getDataSetByIndex(1); // 假设第二个数据集存储Y轴数据
                // The three sets are read by the same index, so they must hold the same number of
                // entries in the same order; set1 alone drives the loop.
                LineDataSet set3 = (LineDataSet) lastData.getDataSetByIndex(2); // 假设第三个数据集存储Z轴数据

                // 获取选中区域的矩形边界
                RectF selectedRect = activity.highlightRect;
                float minSelectedX = selectedRect.left;
                float maxSelectedX = selectedRect.right;

                StringBuilder csvData = new StringBuilder();
                csvData.append("accel_x,accel_y,accel_z\n");// CSV文件头


                // 遍历数据并筛选选中的数据
                for (int i = 0; i < set1.getValues().size(); i++) {
                    Entry data1 = set1.getEntryForIndex(i);

                    // 检查X值是否在选中区域内
                    if (data1.getX() >= minSelectedX && data1.getX() <= maxSelectedX) {
                        Entry data2 = set2.getEntryForIndex(i);
                        Entry data3 = set3.getEntryForIndex(i);

                        csvData.append(data1.getY());
                        csvData.append(", ");
                        csvData.append(data2.getY());
                        csvData.append(", ");
                        csvData.append(data3.getY());
                        csvData.append("\n");
                    }
                }

                try {
                    // When external storage is not mounted, no file is written and no toast
                    // appears.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        // 获取外部存储的公共文档目录
                        File documentsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
                        if (!documentsDir.exists()) {
                            documentsDir.mkdirs(); // 创建目录
                        }

                        // An existing file with the same name is overwritten.
                        File file = new File(documentsDir, name + ".csv");
                        // The writer is closed even when write throws.
                        try (FileWriter writer = new FileWriter(file)) {
                            writer.write(csvData.toString()); // 写入数据
                        }

                        Toast.makeText(activity.getApplicationContext(), "数据已保存到: " + file.getAbsolutePath(), Toast.LENGTH_LONG)
                                .show();
                        Log.d("Save File", file.getAbsolutePath());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(activity.getApplicationContext(), "保存数据失败", Toast.LENGTH_LONG).show();
                    Log.d("Save File", "Failed to save file.");
                }
            }
        } else {
            Toast.makeText(activity.getApplicationContext(), "数据名称不能为空", Toast.LENGTH_SHORT).show();
        }
    }
}
