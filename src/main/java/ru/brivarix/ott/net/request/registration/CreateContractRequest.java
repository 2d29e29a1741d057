/*
 * Builds the XML body for a contract-creation call. The constructor stores the session id, SMS
 * code, user name, e-mail, optional birth date and password, then calls prepareRequest().
 * buildXml() turns those fields into a single create_contract element. Every string value passes
 * through escapeXml before it is placed in the markup.
 */
package ru.brivarix.ott.net.request.registration;

import android.os.Handler;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import ru.brivarix.ott.net.request.RequestType;

public final class CreateContractRequest
    extends BaseRequest
{

  public CreateContractRequest(Handler handler, String sId, String smsCode, String userName, String email, DateTime birthDate, String password, String passwordConfirmation)
  {
    super(RequestType.REG_CREATE_CONTRACT, handler);
    this.sId = sId;
    this.smsCode = smsCode;
    this.userName = userName;
    this.email = email;
    this.birthDate = birthDate;
    this.password = password;
    this.passwordConfirmation = passwordConfirmation;
    // Called last, after every field that buildXml reads has been assigned.
    prepareRequest();
  }
  @Override
  protected final String buildXml()
  {
    String bdateString;
    // Without a birth date the birthdate element is left out entirely. With one, it is printed
    // with the pattern yyyy-MM-dd, so only the calendar day is sent and not the time or zone. The
    // element sits between e_mail and password.
    if(birthDate == null){ 
      bdateString = "";
    }
    else{
      DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd");
      bdateString =  String.format("<birthdate>%s</birthdate>", formatter.print(birthDate));
    }
    return String.format("<create_contract xmlns=\"http://inac.isp.example/ns0\"><s_id>%s</s_id><sms_code>%s</sms_code><user_name>%s</user_name><e_mail>%s</e_mail>%s<password>%s</password></create_contract>",escapeXml(sId),escapeXml(smsCode),escapeXml(userName),escapeXml(email),bdateString,escapeXml(password));
  }
  /**
   * Replaces '&' first so the entities added by later replacements are not escaped twice; e.g.
   * "a<b&c" becomes "a&lt;b&amp;c".
   */
  private static String escapeXml(String value)
  {
    if(value == null){
      return null;
    }
    return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
  }
  private String sId;
  private String smsCode;
  private String userName;
  private String email;
  private DateTime birthDate;
  private String password;
  private String passwordConfirmation;
}
