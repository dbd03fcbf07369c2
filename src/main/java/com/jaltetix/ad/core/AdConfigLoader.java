/*
 * Fills a caller-owned map of AdMate configurations from a JSON array in the app's assets, keyed
 * by each entry's id. Gson parses the whole list before anything is added, so a read or parse
 * failure leaves the map untouched and is only logged.
 */
package com.jaltetix.ad.core;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class AdConfigLoader {

    public static void loadAssetConfig(Context context, String configName, HashMap<String, AdMate> adMates) {
        AdLog.log("readAssetConfig：读取本地配置文件");
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(configName);
            Gson gson = new Gson();
            // The TypeToken keeps the generic List<AdMate> type at runtime, so Gson builds AdMate
            // objects rather than generic maps.
            Type type = new TypeToken<List<AdMate>>() {
            }.getType();
            List<AdMate> configList = gson.fromJson(new InputStreamReader(inputStream), type);
            if (configList != null && configList.size() > 0) {
                for (AdMate config : configList) {
                    // Entries with the same id overwrite earlier ones, so the last one in the file
                    // wins, as do keys already in the map.
                    adMates.put(config.getId(), config);
                }
                AdLog.log("readAssetConfig：" + adMates.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            AdLog.log("readAssetConfig：读取本地配置文件 失败");
        } finally {
            // Closed here whether parsing succeeded or threw.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
