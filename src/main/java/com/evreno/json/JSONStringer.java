package com.evreno.json;

import java.io.StringWriter;

public class JSONStringer extends JSONWriter
{

    /**
     * Make a fresh JSONWriter. It can be used to build one JSON text.
     */
    public JSONStringer()
    {
        super(new StringWriter());
    }

    /**
     * Return the JSON text. This method is used to obtain the product of the
     * JSONWriter instance. It will return null if there was a problem in the
     * construction of the JSON text (such as the calls to array were not
     * properly balanced with calls to endArray).
     * @return The JSON text.
     */
    @Override
    public String toString()
    {
        // Only mode 'd' returns the text; any other mode means building is unfinished or
        // unbalanced, and null is returned.
        return this.mode == 'd' ? this.writer.toString() : null;
    }
}
