/*
 * Loads the raw resource apartment, whose lines are comma-separated with a name first and a value
 * second, into two static lists. One list holds the names, one per run of consecutive lines with
 * the same name. The other holds an array of that run's values. Both are filled lazily by the
 * first getter call and then shared by all callers for the life of the process.
 */
package com.lanvivio.yixueyingxiang.app.framework.utils;

import android.content.Context;

import com.lanvivio.yixueyingxiang.R;

import java.io.InputStream;
import java.util.ArrayList;

public class RawUtil {

    private static String temp = "";
    /**
     * The entry at index i names the group at apartments.get(i).
     */
    private static ArrayList<String> apart = new ArrayList<String>();
    private static ArrayList<String[]> apartments = new ArrayList<String[]>();


    private static String read(Context context) {

        try {
            InputStream in = context.getResources().openRawResource(R.raw.apartment);
            int length = in.available();

            byte[] buffer = new byte[length];

            in.read(buffer);

            temp = new String(buffer, "UTF-8");
            ArrayList<String> tempApartment = new ArrayList<String>();
            String[] split = temp.split("\n");
            String currentApart = "";
            for (int i = 0; i < split.length; i++) {
                // Each line must hold a comma, or columns[1] throws and the catch ends the parse,
                // keeping the groups gathered so far.
                String[] columns = split[i].split(",");
                //取出小区名,两两进行比对
                if (!columns[0].equals(currentApart)) {
                    currentApart = columns[0];
                    apart.add(currentApart);

                    //遍历tempApartment,放到temp数组中
                    int size = tempApartment.size();
                    // The first name has no earlier group, so nothing is pushed then. For example,
                    // lines A,1 A,2 B,3 give apart [A, B] and apartments [[1, 2], [3]].
                    if (size > 0) {
                        String[] tempStr = new String[size];
                        for (int j = 0; j < size; j++) {
                            tempStr[j] = tempApartment.get(j);
                        }
                        apartments.add(tempStr);
                        tempApartment.clear();
                    }
                }
                tempApartment.add(columns[1]);

                // The last group has no later name change to push it, so it is flushed here.
                if (i == split.length - 1) {
                    int size = tempApartment.size();
                    String[] tempStr = new String[size];
                    for (int j = 0; j < size; j++) {
                        tempStr[j] = tempApartment.get(j);
                    }
                    apartments.add(tempStr);
                }

            }

            in.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return temp;
    }


    public static String[] getApart(Context context) {
        // The file is read only while the list is empty, so later calls reuse the cached names.
        if (apart.size() == 0) {
            read(context);
        }
        String[] names = new String[apart.size()];
        for (int i = 0; i < apart.size(); i++) {
            names[i] = apart.get(i);
        }
        return names;
    }

    public static ArrayList<String[]> getApartments(Context context) {
        if (apartments.size() == 0) {
            read(context);
        }
        // The cached list itself is returned, so a caller's changes are seen by every later
        // caller.
        return apartments;
    }

}
