/*
 * Pairs each dictionary lookup with a handler for its result: the consulta methods start a request
 * by hash, tag list, single tag, raw URL, word of the day or at random; the retorno methods take
 * the raw result and may throw when it is missing or unparsable; and the two lanzar methods report
 * those two errors.
 */
package es.galvaren.dle.datasource;

import es.galvaren.dle.main_activity.exceptions.JsonParserException;
import es.galvaren.dle.main_activity.exceptions.ServiceConnectionException;
import es.galvaren.dle.wrappers.WordWrapper;

import java.util.ArrayList;

public interface MyDataSource {

    public void consultaFetch(String hash);

    public void consultaMultipleTag(String[] tags);

    public void consultaRandom();

    public void consultaServicio(String url);

    public void consultaTag(String tag);

    public void consultaWOTD();

    public void lanzarJsonParserException();

    public void lanzarServiceConnectionException();

    public void retornoFetch(String html);

    public void retornoMultipleTag(ArrayList<WordWrapper> tags) throws ServiceConnectionException;

    public void retornoRandom(String tag);

    public void retornoServicio(String result) throws JsonParserException, ServiceConnectionException;

    public void retornoTag(String result) throws JsonParserException, ServiceConnectionException;

    public void retornoWOTD(String wotd) throws JsonParserException, ServiceConnectionException;

}
