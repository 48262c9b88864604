/*
 * Shows auth keys as rows with a masked key and a radio button whose check mirrors each AuthKey's
 * selected flag. The observer replaces items and selectedIndex, and a click on a row's radio
 * button goes to AuthKeyItemClickListener.
 */
package appmanagement;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.IdRes;
import app.ui.LayoutResources;

public final class AuthKeyAdapter extends RecyclerView.Adapter {
    public ArrayList<AuthKey> items;
    public int selectedIndex;

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        AuthKeyViewHolder holder = (AuthKeyViewHolder) viewHolder;
        AuthKey authKey = items.get(position);

        //授权码仅显示前4位和后4位，中间隐藏，防止泄露授权码
        String authKeyViewable = authKey.key.replaceAll("(?<=.{4}).{24}(?=.{4})", "****hidden FOR SECURITY****");
        holder.keyText.setText(authKeyViewable);

        holder.radioButton.setChecked(authKey.selected);

        // A new listener on every bind carries the row's current position, so a recycled view
        // reports the item it now shows.
        holder.radioButton.setOnClickListener(new AuthKeyItemClickListener(this, position));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutResources.auth_key_item, viewGroup, false);
        AuthKeyViewHolder holder = new AuthKeyViewHolder(view);
        holder.keyText = view.findViewById(IdRes.tv_auth_key);
        holder.radioButton = view.findViewById(IdRes.rb_auth_key);
        return holder;
    }
}
