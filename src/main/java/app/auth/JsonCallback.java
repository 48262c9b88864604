/*
 * Receives either the parsed JSON object of a reply or the failure.
 */
package app.auth;

import com.google.gson.JsonObject;

public interface JsonCallback {
   void onSuccess(JsonObject json);

   void onError(Throwable error);
}
