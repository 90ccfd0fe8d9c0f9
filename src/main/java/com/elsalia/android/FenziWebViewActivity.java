/*
 * Web view activity whose static start helper builds an explicit intent carrying the page address
 * under the "url" extra and launches it from any context.
 */
package com.elsalia.android;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.elsalia.android.fenzi_core.BaseWebViewActivity;

public class FenziWebViewActivity extends BaseWebViewActivity {

  public static void start(@NonNull Context context, String url) {
    Intent intent = new Intent(context, FenziWebViewActivity.class);
    intent.putExtra("url", url);
    context.startActivity(intent);
  }
}
