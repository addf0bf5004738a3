/*
 * Turns service responses into wrapper objects for the word of the day, search results, the
 * right-hand menu, a single header and an acepcion. Each method fills its wrapper field by field
 * from an org.json object; except in headerParser, a JSONException discards the partial wrapper
 * and returns null, while headerParser just returns a null header. Headers always pass through
 * Utils.eliminarPunto before being stored.
 */
package es.galvaren.dle.services;

import es.galvaren.dle.Utils;
import es.galvaren.dle.wrappers.AcepcionWrapper;
import es.galvaren.dle.wrappers.EnvioWrapper;
import es.galvaren.dle.wrappers.FormaWrapper;
import es.galvaren.dle.wrappers.MenuDerechaWrapper;
import es.galvaren.dle.wrappers.SearchWrapper;
import es.galvaren.dle.wrappers.WordWrapper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

    /**
     * Expects a JSONP-style body converted by Utils.jsonpToJson; a null conversion, a parse error
     * or a missing "id" or "header" yields null instead of a wrapper.
     */
    public static WordWrapper wotdParser(String html) {

        WordWrapper wordWrapper = new WordWrapper();

        String json = Utils.jsonpToJson(html);

        if (json != null) {

            try {
                JSONObject jsonResponse = new JSONObject(json);

                wordWrapper.setHash(jsonResponse.getString("id"));
                wordWrapper.setHeader(Utils.eliminarPunto(jsonResponse.getString("header")));

            } catch (JSONException e) {
                e.printStackTrace();
                wordWrapper = null;
            }
        } else {
            wordWrapper = null;
        }

        return wordWrapper;
    }

    /**
     * Returns null when the body does not parse or lacks "approx" or "res", since getInt and
     * getJSONArray throw on missing keys; inside "res" every key is optional, and absent header,
     * id and word become null.
     */
    public static SearchWrapper searchParser(String json) {

        SearchWrapper searchWrapper = new SearchWrapper();
        boolean varias = false;

        try {
            JSONObject jsonObject = new JSONObject(json);

            searchWrapper.setApprox(jsonObject.getInt("approx"));

            JSONObject subObject;
            JSONArray jsonArray;

            ArrayList<WordWrapper> wordWrapperArrayList = new ArrayList<>();
            WordWrapper wordWrapper;
            int grupo = 0;

            if (jsonObject.getJSONArray("res") != null) {

                jsonArray = jsonObject.getJSONArray("res");

                for (int i = 0; i < jsonArray.length(); i++) {

                    wordWrapper = new WordWrapper();

                    subObject = jsonArray.getJSONObject(i);

                    if (subObject.has("header")) {
                        wordWrapper.setHeader(Utils.eliminarPunto(subObject.getString("header")));
                    } else wordWrapper.setHeader(null);
                    if (subObject.has("id")) {
                        wordWrapper.setHash(subObject.getString("id"));
                    } else wordWrapper.setHash(null);
                    // Entries without "grp" get consecutive numbers from a counter that only they
                    // advance, so three such entries get groups 0, 1 and 2, while entries carrying
                    // "grp" keep their own value.
                    if (subObject.has("grp")) {
                        wordWrapper.setGroup(subObject.getInt("grp"));
                    } else {
                        wordWrapper.setGroup(grupo);
                        grupo++;
                    }
                    if (subObject.has("word")) {
                        wordWrapper.setWord(subObject.getString("word"));
                    } else wordWrapper.setWord(null);

                    wordWrapperArrayList.add(wordWrapper);
                }

                // Decides variasEntradas: approx 1 always means several entries. Otherwise a last
                // entry in group 0 means one entry, so groups 0,0,0 give false and groups 0,1 give
                // true; a single entry in group 3 or an empty list stays false.
                if (searchWrapper.getApprox() == 1) {
                    //si los resultados son aproximados es porque no hay ningun
                    //resultado directamente para mostrar
                    // y se listan los resultados más semejantes

                    varias = true;

                } else {
                    if (wordWrapperArrayList.size() > 0 && wordWrapperArrayList.get(wordWrapperArrayList.size() - 1).getGroup() == 0) {
                        varias = false;

                    } else if (wordWrapperArrayList.size() > 1) {
                        varias = true;

                    }
                }
            }
            searchWrapper.setRes(wordWrapperArrayList);
            searchWrapper.setVariasEntradas(varias);

        } catch (JSONException e) {
            searchWrapper = null;
            e.printStackTrace();
        }

        return searchWrapper;

    }

    /**
     * Fills optional id and header plus the conjugacion, formas and envios lists, adding to the
     * lists the wrapper returns from its getters. isNull treats a missing key and an explicit JSON
     * null alike, so either one skips that section.
     */
    public static MenuDerechaWrapper menuDerechaParser(String json) {

        MenuDerechaWrapper menuDerechaWrapper = new MenuDerechaWrapper();
        WordWrapper wordWrapper;
        FormaWrapper formaWrapper;
        EnvioWrapper envioWrapper;

        try {
            // se extrae el objeto json
            JSONObject jsonObject = new JSONObject(json);

            JSONObject subObject;
            JSONArray jsonArray;

            if (!jsonObject.isNull("id")) {
                menuDerechaWrapper.setHash(jsonObject.getString("id"));
            }
            if (!jsonObject.isNull("header")) {
                menuDerechaWrapper.setHeader(Utils.eliminarPunto(jsonObject.getString("header")));
            }

            if (!jsonObject.isNull("conjugacion")) {
                jsonArray = jsonObject.getJSONArray("conjugacion");
                for (int i = 0; i < jsonArray.length(); i++) {
                    subObject = jsonArray.getJSONObject(i);
                    // Every conjugacion element must carry "header" and "id"; one missing key
                    // throws and the whole menu becomes null. The other two arguments are fixed at
                    // 0 and null.
                    wordWrapper = new WordWrapper(subObject.getString("header"), subObject.getString("id"), 0, null);
                    menuDerechaWrapper.getConjugacionListado().add(wordWrapper);
                }
            }
            if (!jsonObject.isNull("formas")) {
                jsonArray = jsonObject.getJSONArray("formas");
                for (int j = 0; j < jsonArray.length(); j++) {
                    subObject = jsonArray.getJSONObject(j);
                    // Likewise each forma needs "forma" and "id", and each envio below needs
                    // "envio" and "href".
                    formaWrapper = new FormaWrapper(subObject.getString("forma"), subObject.getString("id"));
                    menuDerechaWrapper.getFormasListado().add(formaWrapper);
                }
            }
            if (!jsonObject.isNull("envios")) {
                jsonArray = jsonObject.getJSONArray("envios");
                for (int k = 0; k < jsonArray.length(); k++) {
                    subObject = jsonArray.getJSONObject(k);
                    envioWrapper = new EnvioWrapper(subObject.getString("envio"), subObject.getString("href"));
                    menuDerechaWrapper.getEnviosListado().add(envioWrapper);
                }
            }

        } catch (JSONException e) {
            menuDerechaWrapper = null;
            e.printStackTrace();
        }

        return menuDerechaWrapper;
    }

    /**
     * Never throws on bad JSON: null input, a parse error, or a missing or null "header" all give
     * null.
     */
    public static String headerParser(String json) {

        String header = null;

        if (json != null) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (!jsonObject.isNull("header")) {
                    header = Utils.eliminarPunto(jsonObject.getString("header"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return header;
    }

    /**
     * Absent or null "anchor" and "texto" leave those fields unset; only a JSONException turns the
     * result into null.
     */
    public static AcepcionWrapper acepcionParser(String json) {

        AcepcionWrapper acepcionWrapper = new AcepcionWrapper();

        try {
            JSONObject jsonObject = new JSONObject(json);
            if (!jsonObject.isNull("anchor")) {
                acepcionWrapper.setAnchor(jsonObject.getString("anchor"));
            }
            if (!jsonObject.isNull("texto")) {
                acepcionWrapper.setTexto(jsonObject.getString("texto"));
            }
        } catch (JSONException e) {
            acepcionWrapper = null;
            e.printStackTrace();
        }

        return acepcionWrapper;
    }

}
