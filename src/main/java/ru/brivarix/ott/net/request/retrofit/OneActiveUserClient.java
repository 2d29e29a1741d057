/*
 * Declares a Retrofit 1 client whose two POST calls send an SSO token and a device id as query
 * parameters and read back a Response holding a result string.
 */
package ru.brivarix.ott.net.request.retrofit;

import retrofit.http.POST;
import retrofit.http.Query;

public interface OneActiveUserClient
{
  public static class Response
  {

    public String getResult()
    {
      return result;
    }

    public void setResult(String result)
    {
      this.result = result;
    }

    String result;
    public Response()
    {
    }
  }
      
  static final String CHECK_RESULT_ALLOW = "allow";
  static final String CHECK_RESULT_DENY = "deny";
  
  /**
   * Because it returns a value, Retrofit 1 runs this call on the calling thread.
   */
  @POST("/api/device/check")
  public abstract Response checkSsoToken(@Query("sso-token") String ssoToken, @Query("device-id") String deviceId);
  
  @POST("/api/device/update")
  public abstract Response setActiveSsoToken(@Query("sso-token") String ssoToken, @Query("device-id") String deviceId);
}
