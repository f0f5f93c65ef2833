package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

/**
 * Delivers attribution results by merging deep-link data into the shared attribution map and
 * recording it under "deeplinkAttribution".
 */
final class AppsFlyerLib$1 implements s.b_2 {
  @Override
  public final void ॱ(Map<String, String> deepLinkData) {
    // Incoming entries overwrite keys already in the shared map.
    for (String key : deepLinkData.keySet())
      attributionMap.put(key, deepLinkData.get(key));

    sendDeeplinkAttribution(attributionMap);
    AppsFlyerLib.access$4800(attributionMap);
  }

  private AppsFlyerLib lib;
  private Map attributionMap;
  private WeakReference contextRef;

  @Override
  public final void ॱ(String error) {
    // Nothing is recorded unless ˏॱ is set; then the unmerged map is sent before the failure
    // callback.
    if (AppsFlyerLib.ˏॱ != null) {
      sendDeeplinkAttribution(attributionMap);
      AppsFlyerLib.ˏॱ.onAttributionFailure(error);
    }
  }

  private void sendDeeplinkAttribution(Map<String, String> data) {
    // The context is held weakly; once collected, the send is silently skipped.
    if (contextRef.get() != null) {
      String deepLinkInfoJson = new JSONObject(data).toString();
      AppsFlyerLib.access$3200((Context)contextRef.get(), "deeplinkAttribution", deepLinkInfoJson);
    }
  }

  AppsFlyerLib$1(AppsFlyerLib lib, Map map, WeakReference contextRef) {
    this.lib = lib;
    this.attributionMap = map;
    this.contextRef = contextRef;
  }
}
