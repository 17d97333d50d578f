/*
 * Holds one string that Gson maps to and from the JSON key "query".
 */
package vpn.core.model;

import com.google.gson.annotations.SerializedName;

public class QueryObj {
    @SerializedName("query")
    public String query;
}
