/*
 * Builds the send_sms XML body that pairs a session id with a phone number. The constructor stores
 * both values and then calls prepareRequest().
 */
package ru.brivarix.ott.net.request.registration;

import android.os.Handler;

import ru.brivarix.ott.net.request.RequestType;

public final class SendSmsRequest extends BaseRequest
{

  public SendSmsRequest(Handler handler, String sId, String phone)
  {
    super(RequestType.REG_SEND_SMS, handler);
    this.sId = sId;
    this.phone = phone;
    prepareRequest();
  }
  @Override
  protected final String buildXml()
  {
    // Both elements are always written, and each value is escaped so characters such as & or <
    // stay text; for example, "a&b" becomes a&amp;b.
    return String.format("<send_sms xmlns=\"http://inac.isp.example/ns0\"><s_id>%s</s_id><phone>%s</phone></send_sms>",
    escapeXml(sId), escapeXml(phone));
  }
  private static String escapeXml(String value)
  {
    if(value == null){
      return null;
    }
    return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
  }
  private String sId;
  private String phone;
}
