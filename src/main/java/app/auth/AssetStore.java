package app.auth;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Added to every API client: asks the server for JSON.
 */
public final class AssetStore implements Interceptor {
   @Override
   public Response intercept(Interceptor.Chain chain) throws IOException {
      return chain.proceed(chain.request().newBuilder().header("Accept", "application/json").build());
   }
}
