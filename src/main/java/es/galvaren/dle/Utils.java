/*
 * Static helpers shared across screens: intent launchers for the browser, the sponsor link and
 * sharing; blocking GET requests that return the response body or null; text normalization for
 * search results and favourites; and small UI tasks such as removing a fragment or hiding the
 * keyboard. The network methods block the calling thread, so Android requires them to run off the
 * main thread.
 */
package es.galvaren.dle;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.util.Base64;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import es.galvaren.dle.custom_views.ClearableAutoCompleteTextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.Normalizer;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;

public class Utils {
    public static void abrirNavegador(String url, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }

    /**
     * The data is null until PublicidadUrlStorage has stored a link, and then the intent carries
     * no URI; the first call here also creates that singleton and starts its fetch.
     */
    public static void abrirPublicidad(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(PublicidadUrlStorage.getInstance().getURLPublicidad());
        // FLAG_ACTIVITY_NEW_TASK lets this start an activity from a non-Activity Context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void compartirIntent(Context context, String direccion) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_SEND);
        // The text sent is the localized prefix followed directly by the address, with no
        // separator added.
        intent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.compartir_direccion) + direccion);
        intent.setType("text/plain");
        context.startActivity(intent);
    }

    /**
     * Performs a GET with a 10-second connect timeout and no read timeout. It returns the body
     * with each line followed by "\n", so "a\r\nb" comes back as "a\nb\n". The result is null on
     * any non-200 status or any exception.
     */
    public static String conexionAServiciosHttp(String url) {
        String resultado = null;
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setConnectTimeout(10000);
            urlConnection.connect();
            // Only 200 yields a body; any other status, such as 204 or 404, leaves resultado null.
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader streamReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder responseStrBuilder = new StringBuilder();
                while (true) {
                    String inputStr = streamReader.readLine();
                    if (inputStr == null) {
                        break;
                    }
                    responseStrBuilder.append(inputStr + "\n");
                }
                streamReader.close();
                resultado = responseStrBuilder.toString();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Released on every outcome; this also closes the response stream.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return resultado;
    }

    /**
     * Behaves like conexionAServiciosHttp, but it also sends a Basic Authorization header. A URL
     * that is not https makes the cast fail, and the catch-all then returns null.
     */
    public static String conexionAServiciosHttps(String url) {
        String resultado = null;
        HttpsURLConnection urlConnection = null;
        try {
            SSLContext ctx = SSLContext.getInstance("TLS");
            // Null managers select the platform's default key and trust managers and secure random
            // source.
            ctx.init(null, null, null);
            // The strict verifier requires the certificate name to match the host, including for
            // wildcard certificates.
            X509HostnameVerifier hostnameVerifier = SSLSocketFactory.STRICT_HOSTNAME_VERIFIER;
            URL ws = new URL(url);
            urlConnection = (HttpsURLConnection) ws.openConnection();
            urlConnection.setConnectTimeout(10000);
            urlConnection.setRequestProperty("Authorization", "Basic " + getCabeceraBAA());
            urlConnection.setSSLSocketFactory(ctx.getSocketFactory());
            urlConnection.setHostnameVerifier(hostnameVerifier);
            urlConnection.connect();
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader streamReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder responseStrBuilder = new StringBuilder();
                while (true) {
                    String inputStr = streamReader.readLine();
                    if (inputStr == null) {
                        break;
                    }
                    responseStrBuilder.append(inputStr + "\n");
                }
                streamReader.close();
                resultado = responseStrBuilder.toString();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Released on every outcome; this also closes the response stream.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return resultado;
    }

    public static String eliminarPunto(String text) {
        // This is a literal replace, not a regex, so every period is removed: "a.b." gives "ab".
        return text.replace(".", "");
    }

    /**
     * Form-encodes in UTF-8, so "año nuevo" becomes "a%C3%B1o+nuevo". If encoding fails, the input
     * is returned unchanged.
     */
    public static String encodeParamUrlConnection(String palabraBusqueda) {
        try {
            palabraBusqueda = URLEncoder.encode(palabraBusqueda, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return palabraBusqueda;
    }

    // Basic auth credentials, Base64 without line wraps
    public static String getCabeceraBAA() {
        return Base64.encodeToString("API_USER:API_PASSWORD".getBytes(), Base64.NO_WRAP);
    }

    /**
     * estado is an ordinal of EstadosBusqueda, and a value outside 0..14 throws
     * ArrayIndexOutOfBoundsException. PALABRA, EXPRESIONES, EXACTA and the default cases give a
     * single space; the others give a space plus a localized suffix. For example, estado 3
     * (TERMINADO) gives " " plus back_terminado.
     */
    public static String getCadenaSuplementariaBack(Context context, int estado) {
        Constants.EstadosBusqueda estadoBusqueda = Constants.EstadosBusqueda.values()[estado];
        String cadena = " ";
        switch (estadoBusqueda) {
            case PALABRA:
                return cadena;
            case EXPRESIONES:
                return cadena;
            case EXACTA:
                return cadena;
            case DESAMB:
                return " " + context.getString(R.string.back_desambiguacion);
            case TERMINADO:
                return " " + context.getString(R.string.back_terminado);
            case COMIENZA:
                return " " + context.getString(R.string.back_comienza);
            case CONTIENE:
                return " " + context.getString(R.string.back_contiene);
            case ANAGRAMA:
                return " " + context.getString(R.string.back_anagrama);
            case APROX:
                return " " + context.getString(R.string.back_aproximacion);
            case CONJUGACION:
                return " " + context.getString(R.string.back_conjugacion);
            default:
                return cadena;
        }
    }

    public static String getTimestamp() {
        // Integer division truncates to whole seconds since the epoch, so 12999 ms gives "12".
        return Long.valueOf(System.currentTimeMillis() / 1000).toString();
    }

    /**
     * The soft keyboard is hidden for the window that holds the given view.
     */
    public static void hideKeyboard(Context context, ClearableAutoCompleteTextView ca) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(ca.getWindowToken(), 0);
    }

    /**
     * WOTD counts as active only when the two integer resources hold the same value.
     */
    public static boolean isWOTDactive(Context context) {
        return context.getResources().getInteger(R.integer.iniciar_WOTD) == context.getResources().getInteger(R.integer.view_visible);
    }

    /**
     * Keeps the text between the first "(" and the last ")": "cb({\"a\":1});" gives "{\"a\":1}".
     * If ")" is missing or the input is null, the resulting exception is caught and null is
     * returned. If only "(" is missing, everything before the last ")" is kept.
     */
    public static String jsonpToJson(String cadJsonp) {
        try {
            return cadJsonp.substring(cadJsonp.indexOf("(") + 1, cadJsonp.lastIndexOf(")"));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds a comparison key. It strips HTML, lowercases with the default locale, and removes
     * hyphens and the U+2012 U+0301 pair. NFD then splits accented letters so the non-ASCII marks
     * can be dropped: "Árbol-Á" becomes "arbola".
     */
    public static String normalizarHeaderFavorito(String s) {
        return Normalizer.normalize(Html.fromHtml(s).toString().toLowerCase().replace("\u2012\u0301", "").replace("-", ""), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
    }

    public static String normalizarString(String s) {
        // Strips HTML, then removes every digit, so "casa<sup>2</sup>" becomes "casa".
        return Html.fromHtml(s).toString().replaceAll("[0-9]", "");
    }

    /**
     * When no fragment has the tag, the transaction is never committed and nothing changes.
     */
    public static void removeFragment(FragmentManager fm, String tag) {
        FragmentTransaction transaction = fm.beginTransaction();
        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment != null) {
            transaction.remove(fragment);
            transaction.commit();
            // This pops the top back-stack entry whether or not it added this fragment, and the
            // pop runs asynchronously.
            fm.popBackStack();
        }
    }

    /**
     * Replaces the U+2012 U+0301 pair with the private-use character U+E000, and turns
     * single-digit superscript tags 1 to 9 into Unicode superscript digits. "<sup>10</sup>"
     * matches none of these. Null input returns null.
     */
    public static String sustituirGuion(String texto) {
        if (texto != null) {
            return texto.replace("\u2012\u0301", "\ue000").replace("<sup>1</sup>", "\u00b9").replace("<sup>2</sup>", "\u00b2").replace("<sup>3</sup>", "\u00b3").replace("<sup>4</sup>", "\u2074").replace("<sup>5</sup>", "\u2075").replace("<sup>6</sup>", "\u2076").replace("<sup>7</sup>", "\u2077").replace("<sup>8</sup>", "\u2078").replace("<sup>9</sup>", "\u2079");
        }
        return null;
    }
}
