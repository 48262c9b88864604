/*
 * Turns a Retrofit reply into a JsonObject for a JsonCallback. onResponse reports HTTP errors and
 * an empty body itself. Otherwise it hands the body, callback and parser to a DispatchTask on
 * ApiClient's shared pool. parseJsonBody reads the whole body as one JSON object and reports the
 * outcome.
 */
package app.auth;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.Reader;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.listeners.IntTaskListener;
import app.tasks.DispatchTask;

public final class JsonResponseCallback implements Callback {
   public final JsonCallback callback;
   public final IntTaskListener jsonParser;

   public JsonResponseCallback(JsonCallback callback, IntTaskListener jsonParser) {
      this.callback = callback;
      this.jsonParser = jsonParser;
   }

   /**
    * Any failure goes to onError, including a top-level array that getAsJsonObject rejects. An
    * exception thrown by onSuccess itself also lands in onError, so a callback can see both calls.
    * The reader is closed before onSuccess runs.
    */
   public static void parseJsonBody(IntTaskListener parser, ResponseBody body, JsonCallback callback) {
      try {
         JsonObject json;
         try (Reader reader = body.charStream()) {
            json = JsonParser.parseReader(reader).getAsJsonObject();
         } catch (JsonSyntaxException e) {
            throw new IOException("JSON parse error", e);
         }
         callback.onSuccess(json);
      } catch (Exception e) {
         callback.onError(e);
      }
   }

   @Override
   public final void onFailure(Call call, Throwable error) {
      this.callback.onError(error);
   }

   @Override
   public final void onResponse(Call call, Response response) {
      if (!response.isSuccessful()) {
         this.callback.onError(new IOException("HTTP error: " + response.code()));
      } else {
         ResponseBody body = (ResponseBody)response.body();
         if (body == null) {
            this.callback.onError(new IOException("Empty response body"));
            return;
         }

         DispatchTask task = new DispatchTask(this.jsonParser, body, this.callback, 3);
         ApiClient.executor.execute(task);
      }

   }
}
