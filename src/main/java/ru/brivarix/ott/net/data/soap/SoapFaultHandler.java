/*
 * Reads the faultcode and faultstring elements of a SOAP response and turns a numeric fault code
 * into a DataManifest2.Error with localized header and body text. startElement raises a flag and
 * clears the matching buffer, characters appends text to whichever buffer is active, and
 * endElement lowers the flag. For faultcode, endElement also parses the number and builds the
 * error. GetSessionResultHandler calls each of these methods before its own logic. Callers read
 * the public faultCode and error fields once parsing has finished.
 */
package ru.brivarix.ott.net.data.soap;

import android.content.Context;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import ru.brivarix.ott.BeelineApplication;
import ru.brivarix.ott.R;
import ru.brivarix.ott.net.data.DataManifest2;
import ru.brivarix.ott.net.data.XmlResponseHandler;

public class SoapFaultHandler extends XmlResponseHandler {

    private boolean inFaultCode;
    private boolean inFaultString;
    private String faultString;
    /**
     * Stays -1 until a faultcode of the form prefix:number is parsed successfully.
     */
    private int faultNumber = -1;

    public String faultCode;

    /**
     * Remains null when no faultcode element is seen, when the code does not split into exactly
     * two parts, or when the second part is not an integer.
     */
    public DataManifest2.Error error;

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        if (inFaultCode) {
            // The else-if means only one buffer is appended per call. The two flags are set by
            // different element names, so they are not expected to be raised together.
            faultCode += String.copyValueOf(ch, start, length);
        } else if (inFaultString) {
            faultString += String.copyValueOf(ch, start, length);
        }
    }

    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
        if ("faultcode".equalsIgnoreCase(localName)) {
            inFaultCode = false;
            //распарсим код ошибки
            String[] codes = faultCode.split(":");
            if (codes.length == 2) {
                try {
                    // trim allows whitespace around the number. If valueOf throws, faultNumber
                    // keeps its previous value and error is not set.
                    faultNumber = Integer.valueOf(codes[1].trim());
                    DataManifest2.Error e = new DataManifest2.Error();
                    e.label = faultNumber;
                    Context context = BeelineApplication.getAppContext();
                    e.header = context.getString(R.string.error_reg_title);
                    // Several codes share one message: 1 and 2, 3 and 8, and 7 and 13. Any other
                    // number, including 0 or negatives, gets the unknown-error body and replaces
                    // the header with the unknown-error title.
                    switch (faultNumber) {
                        case 1:
                        case 2:
                            e.body = context.getString(R.string.error_1);
                            break;
                        case 3:
                        case 8:
                            e.body = context.getString(R.string.error_3);
                            break;
                        case 4:
                            e.body = context.getString(R.string.error_4);
                            break;
                        case 5:
                            e.body = context.getString(R.string.error_5);
                            break;
                        case 6:
                            e.body = context.getString(R.string.error_6);
                            break;
                        case 7:
                        case 13:
                            e.body = context.getString(R.string.error_13);
                            break;
                        case 9:
                            e.body = context.getString(R.string.error_9);
                            break;
                        case 10:
                            e.body = context.getString(R.string.error_10);
                            break;
                        case 11:
                            e.body = context.getString(R.string.error_11);
                            break;
                        case 12:
                            e.body = context.getString(R.string.error_12);
                            break;
                        default:
                            e.body = context.getString(R.string.unknown_error);
                            e.header = context.getString(R.string.error_unknown_title);
                    }
                    error = e;

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        } else if ("faultstring".equalsIgnoreCase(localName)) {
            inFaultString = false;
        }
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
        if ("faultcode".equalsIgnoreCase(localName)) {
            inFaultCode = true;
            // Starting from an empty string keeps the += in characters from producing a leading
            // "null". It also drops any text left from an earlier faultcode element.
            faultCode = "";
        } else if ("faultstring".equalsIgnoreCase(localName)) {
            inFaultString = true;
            faultString = "";
        }
    }

}
