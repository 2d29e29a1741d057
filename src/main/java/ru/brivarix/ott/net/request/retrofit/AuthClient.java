/*
 * Declares a Retrofit 1 client for the packet subscription API, together with the beans its
 * replies are read into. Each call sends the auth token as the token query parameter and returns
 * at once, delivering the parsed reply or a failure to the given Callback. add and subscribe take
 * a packet id and answer with a SubscriptionResult. remove takes only the token and answers with
 * an UnSubscriptionResult. getSubscriptions returns a SubscriptionsList whose Result holds the
 * packet strings.
 */
package ru.brivarix.ott.net.request.retrofit;

import retrofit.Callback;
import retrofit.http.POST;
import retrofit.http.Query;

public interface AuthClient
{
  /**
   * Classes nested in an interface are implicitly public and static, so they can be created
   * without an AuthClient instance. Each has a public no-argument constructor plus getters and
   * setters.
   */
  class Result
  {

    public String[] getPackets()
    {
      return packets;
    }

    public void setPackets(String packets[])
    {
      this.packets = packets;
    }

    private String packets[];

    public Result()
    {
    }
  }

  class SubscriptionsList
  {

    public String getError()
    {
      return error;
    }

    public Result getResult()
    {
      return result;
    }

    public void setError(String error)
    {
      this.error = error;
    }

    public void setResult(Result result)
    {
      this.result = result;
    }

    private String error;
    private Result result;

    public SubscriptionsList()
    {
    }
  }

  class UnSubscriptionResult
  {

    public String getError()
    {
      return error;
    }

    public String getResult()
    {
      return result;
    }

    public void setError(String error)
    {
      this.error = error;
    }

    public void setResult(String result)
    {
      this.result = result;
    }

    private String error;
    private String result;

    public UnSubscriptionResult()
    {
    }
  }

  class SubscriptionResult
  {

    public String getError()
    {
      return error;
    }

    public String getResult()
    {
      return result;
    }

    public void setError(String error)
    {
      this.error = error;
    }

    public void setResult(String result)
    {
      this.result = result;
    }

    private String error;
    private String result;

    public SubscriptionResult()
    {
    }
  }

  @POST("/api/packets/add")
  public abstract void add(@Query("id") String id, @Query("token") String authToken, Callback<SubscriptionResult> cb);
  
  @POST("/api/packets/subscribe")
  public abstract void subscribe(@Query("id") String id, @Query("token") String authToken, Callback<SubscriptionResult> cb);
  
  @POST("/api/packets/veon/remove")
  public abstract void remove(@Query("token") String authToken, Callback<UnSubscriptionResult> cb);
  
  /**
   * The packet array sits two levels down, at SubscriptionsList.result.packets, with an error
   * string beside result.
   */
  @POST("/api/packets/list")
  public abstract void getSubscriptions(@Query("token") String authToken, Callback<SubscriptionsList> cb);
}
