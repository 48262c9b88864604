package com.quadalor.BandManager.api;

import org.json.JSONObject;

public class ResponseParser {
    /**
     * Извлекает значение поля "message" из ответа сервера.
     * @param responseText Исходная строка ответа сервера
     * @return Значение поля "message", или null, если поле не найдено или ответ не разобран
     */
    public static String parseMessage(String responseText) {
        try {
            // Заменяем одинарные кавычки на двойные для соответствия формату JSON
            String cleanJson = responseText.replace("'", "\"");

            // Every apostrophe becomes a double quote, including ones inside values, so such text
            // can fail to parse and yield null.
            JSONObject jsonObject = new JSONObject(cleanJson);

            // Проверяем наличие поля "message"
            if (jsonObject.has("message")) {
                return jsonObject.getString("message");
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }
    /**
     * Same rules as parseMessage, for the status field. Null input, unparsable text or a missing
     * field gives null.
     */
    public static String parseStatus(String responseText) {
        try {
            // Заменяем одинарные кавычки на двойные для соответствия формату JSON
            String cleanJson = responseText.replace("'", "\"");

            JSONObject jsonObject = new JSONObject(cleanJson);

            // Проверяем наличие поля "status"
            if (jsonObject.has("status")) {
                return jsonObject.getString("status");
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }
}
