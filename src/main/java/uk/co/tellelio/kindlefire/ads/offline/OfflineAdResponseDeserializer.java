package uk.co.tellelio.kindlefire.ads.offline;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

/**
 * Parses, transforms and deserializes the custom Offline ad response object.
 */
public class OfflineAdResponseDeserializer implements JsonDeserializer<OfflineAdResponse> {

    /**
     * Method which parses a JSON response body from the server and places the relevant data into its appropriate fields.
     *
     * @param json                      element
     * @param typeOfT                   of t
     * @param deserializationContext    that can be used to talk back to the Gson runtime while doing deserializations
     * @return Deserialized json and returns instance of interest
     */
    @Override
    public OfflineAdResponse deserialize(JsonElement json, Type typeOfT,
                                         JsonDeserializationContext deserializationContext) {
        // The fields must be nested in an "ad" object, and all four keys must be present. A
        // missing key makes get return null, and the chained call then throws.
        JsonObject jsonObject = json.getAsJsonObject().get(OfflineAdResponse.OFFLINE_AD_RESPONSE_JSON_KEY).getAsJsonObject();
        String id = jsonObject.get(OfflineAdResponse.ID_JSON_KEY).getAsString();
        String creativeId = jsonObject.get(OfflineAdResponse.CREATIVE_ID_JSON_KEY).getAsString();
        String url = jsonObject.get(OfflineAdResponse.URL_JSON_KEY).getAsString();
        String updateDate = jsonObject.get(OfflineAdResponse.UPDATE_DATE_JSON_KEY).getAsString();

        OfflineAdResponse offlineAdResponse = new OfflineAdResponse();
        offlineAdResponse.setCreativeId(creativeId);
        offlineAdResponse.setId(id);
        offlineAdResponse.setUpdateDate(updateDate);
        offlineAdResponse.setUrl(url);

        return offlineAdResponse;
    }
}
