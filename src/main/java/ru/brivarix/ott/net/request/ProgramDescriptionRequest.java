/*
 * The relative path keeps a literal %s placeholder where the program id goes. A new ProgramHandler
 * parses the response.
 */
package ru.brivarix.ott.net.request;

import ru.brivarix.ott.net.data.ProgramHandler;
import ru.brivarix.ott.net.data.ResponseParser;

public final class ProgramDescriptionRequest extends BaseRequest {

    public ProgramDescriptionRequest() {
        super("Listings/Program.xml?programId=%s", RequestType.GET_PROGRAM_DESCRIPTION);
    }

    @Override
    public final ResponseParser createResponseParser() {
        return new ProgramHandler();
    }

}
