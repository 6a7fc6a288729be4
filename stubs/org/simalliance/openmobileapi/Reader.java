// Stand-in for the Open Mobile API's reader (see SEService): the embedded secure element.
package org.simalliance.openmobileapi;

import java.io.IOException;

public class Reader {
    public String getName() {
        return "eSE1";
    }

    public Session openSession() throws IOException {
        return new Session();
    }
}
