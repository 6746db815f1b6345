/*
 * Static helpers, mostly for building strings with StringBuilder, plus small wrappers around calls
 * into the classes j, a_2 and c42. The int length arguments only set the builder's starting
 * capacity and never limit the result.
 */
package app.util;

import android.os.Parcel;
import android.os.RemoteException;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import c.c.b.a.b.j.j;
import app.provider.context.c42;

import java.util.LinkedHashMap;

public class AppUtils {
    /**
     * String.valueOf makes a null string count as the four characters of "null". lengthPlus(null,
     * 2) returns 6 and lengthPlus("ab", 3) returns 5.
     */
    public static int lengthPlus(String s, int i) {
        return String.valueOf(s).length()+i;
    }

    public static RemoteException createRemoteException(String message, Throwable cause) {
        // message and cause go to j.b, and the RemoteException returned is created without either
        // of them.
        j.b(message,cause);
        return new RemoteException();
    }

    public static c.c.b.a.c.a_2 readServiceFromParcel(Parcel in) {
        c.c.b.a.c.a_2 at = c.c.b.a.c.a_2.a_3.a(in.readStrongBinder());
        // The parcel is recycled here, so the caller must not read from in afterwards.
        in.recycle();
        return at;
    }

    public static String concatWithInt(int length, String prefix, int num) {
        // Capacity only: a shorter value still grows as needed, and a negative length throws
        // NegativeArraySizeException.
        return new StringBuilder(length).append(prefix).append(num).toString();
    }

    public static String concatMixed(int length, String a, int b, String c, int d) {
        return new StringBuilder(length).append(a).append(b).append(c).append(d).toString();
    }

    public static String concatStrings(int length, String s1, String s2) {
        return new StringBuilder(length).append(s1).append(s2).toString();
    }

    public static String concatFour(int length, String s1, String s2, String s3) {
        return new StringBuilder(length).append(s1).append(s2).append(s3).toString();
    }

    public static StringBuilder newStringBuilderFour(int length, String s1, String s2, String s3, String s4) {
        return new StringBuilder(length).append(s1).append(s2).append(s3).append(s4);
    }

    public static StringBuilder startStringBuilder(String prefix) {
        // Used across the app as a short start for chained appends, e.g.
        // startStringBuilder("CN=").append(name).
        return new StringBuilder().append(prefix);
    }

    public static String appendViewInfo(RecyclerView view, StringBuilder sb) {
        sb.append(view.toString());
        return sb.toString();
    }

    public static String concatFragment(String str1, Fragment frag, String str2) {
        return str1 + frag + str2;
    }

    public static String concat(String a, String b) {
        return a + b;
    }

    public static String concatThree(String a, String b, String c) {
        return a + b + c;
    }

    /**
     * Runs j.a on two argument pairs before storing. Only keyStr and value reach the map, which is
     * a raw LinkedHashMap.
     */
    public static void validateAndPut(String keyName1, String valueName1, c42 key, String valueName2, LinkedHashMap map, String keyStr, c42 value) {
        j.a(keyName1, valueName1);
        j.a(key, valueName2);
        map.put(keyStr, value);
    }
}
