/*
 * Requests a new registration session using a fixed, empty get_session element with no parameters,
 * and supplies GetSessionResultHandler to parse the reply.
 */
package ru.brivarix.ott.net.request.registration;

import android.os.Handler;

import ru.brivarix.ott.net.data.ResponseParser;
import ru.brivarix.ott.net.data.soap.GetSessionResultHandler;
import ru.brivarix.ott.net.request.RequestType;

public final class GetSessionRequest 
    extends BaseRequest
{

  public GetSessionRequest(Handler handler)
  {
    super(RequestType.REG_GET_SESSION, handler);
    prepareRequest();
  }
  @Override
  public final ResponseParser parseResponse()
  {
    // Each call returns a fresh handler, so no parse state is shared between responses.
    return new GetSessionResultHandler();
  }
  @Override
  protected final String buildXml()
  {
    return "<get_session xmlns=\"http://inac.isp.example/ns0\"/>";
  }
}
