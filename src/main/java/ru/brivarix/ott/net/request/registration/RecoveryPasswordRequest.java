/*
 * Builds a recovery_password XML body from up to three optional identifiers: ctn, phone and
 * e-mail. The constructor stores them before prepareRequest() runs.
 */
package ru.brivarix.ott.net.request.registration;

import android.os.Handler;

import ru.brivarix.ott.net.request.RequestType;

public final class RecoveryPasswordRequest
    extends BaseRequest
{

  public RecoveryPasswordRequest(Handler handler, String ctn, String phone, String email)
  {
    super(RequestType.REG_RECOVERY_PASSWORD, handler);
    this.ctn = ctn;
    this.phone = phone;
    this.email = email;
    prepareRequest();
  }
  @Override
  protected final String buildXml()
  {
    String emailTag;
    // Each identifier becomes a child element only when it is non-null, and it is escaped first.
    // The output order is always ctn, email, phone, whatever the argument order. For example, ctn
    // null, phone "79001" and email "a@b" give <email>a@b</email><phone>79001</phone>. All three
    // null yields an element with no children.
    String ctnTag = ctn ==null ? "" : String.format("<ctn>%s</ctn>", escapeXml(ctn));
    String phoneTag = (phone ==null) ? "" : String.format("<phone>%s</phone>", escapeXml(phone));
    if(email ==null){
      emailTag = "";
    }
    else{
      emailTag = String.format("<email>%s</email>", escapeXml(email));
    }
    return String.format("<recovery_password xmlns=\"http://inac.isp.example/ns0\">%s%s%s</recovery_password>",
    ctnTag,emailTag,phoneTag);
  }
  private static String escapeXml(String value)
  {
    if(value == null){
      return null;
    }
    return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
  }
  private String email;
  private String phone;
  private String ctn;
}
