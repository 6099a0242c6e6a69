/*
 * Lets React Native JavaScript open a local PDF in ReaderActivity. Each call builds a
 * ReaderDelegate that supplies the file and the title and turns off bookmarks, URL handling,
 * identifiers and themes. It also builds a lifecycle listener, registers it with MainApplication,
 * and only then starts ReaderActivity. The listener is in place before the activity exists, so
 * onActivityCreated can hand the new ReaderActivity the delegate. Any exception on this path goes
 * to the JavaScript error callback instead of being thrown.
 */
package com.calrodor.appkiosquemag;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.elvavia.pdfreader.ui.ReaderActivity;
import com.elvavia.pdfreader.ui.ReaderActivityCycleLifeListener;
import com.elvavia.pdfreader.ui.delegate.HandleWith;
import com.elvavia.pdfreader.ui.delegate.ReaderDelegate;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Map;

public class PdfReaderModule extends ReactContextBaseJavaModule {

  public PdfReaderModule(ReactApplicationContext context) {
    super(context);
  }

  @Override
  public String getName() {
    // JavaScript reaches this module as NativeModules.PdfReaderModule, so changing this string
    // breaks every JS caller.
    return "PdfReaderModule";
  }


  private boolean readerIsStart = false;

   @ReactMethod
  public void openPdfReader(final String fileUrl, final String documentTitle, Callback errorCallback)
  {
     // A single catch covers the whole sequence, including the cast of the application context to
     // MainApplication.
     try {

      if (readerIsStart)
          return;

      // Built fresh on every call, so each opened document gets its own delegate bound to this
      // call's path and title.
      ReaderDelegate readerDelegate = new ReaderDelegate()
      {
          @Override
          public Uri fileUrl()
          {
              File file = new File(fileUrl);
              return Uri.fromFile(file);
          }

          @Override
          public Uri handleBookmarkUrl()
          {
              return null;
          }

          @Override
          public HandleWith handleUrl(String url)
          {
              return null;
          }

          @Override
          public boolean isIdentifierEnabled()
          {
              return false;
          }

          @Override
          public boolean openReaderWithRxe()
          {
              return false;
          }

          @Override
          public String documentTitle()
          {
              return documentTitle;
          }

          @Override
          public void exitReader()
          {

          }

          @Override
          public void onTipClicked(String identifier, String text)
          {

          }

          @Override
          public void shared(Map<String, String> infos)
          {

          }

          @Override
          public Uri themeRxe()
          {
              return null;
          }

      };

       // Of all the callbacks, only onActivityCreated does anything; the rest are required by the
       // interface and left empty.
       ReaderActivityCycleLifeListener readerCycleLifeListener = new ReaderActivityCycleLifeListener()
       {
           @Override
           public void onActivityCreated(Activity activity, Bundle savedInstanceState)
           {
               // The type check keeps other created activities from receiving the delegate. The
               // reader gets only a weak reference; the strong one is the variable this listener
               // captures.
               if(activity instanceof ReaderActivity)
                   ((ReaderActivity)activity).setReaderDelegate(new WeakReference<ReaderDelegate>(readerDelegate));
           }

           @Override
           public void onActivityDestroyed(Activity activity)
           {

           }

           @Override
           public void onActivityPaused(Activity activity)
           {

           }

           @Override
           public void onActivityResumed(Activity activity)
           {

           }

           @Override
           public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

           }

           @Override
           public void onActivityStarted(Activity activity)
           {

           }

           @Override
           public void onActivityStopped(Activity activity)
           {

           }
       };

       ((MainApplication)getReactApplicationContext().getApplicationContext()).RegisterActivity(readerCycleLifeListener);

      Intent intent = new Intent(getReactApplicationContext(), ReaderActivity.class);

      // The path and title also travel as extras, alongside the values the delegate returns.
      intent.putExtra("fileUrl", fileUrl);
      intent.putExtra("documentTitle", documentTitle);
      // The start comes from the application context, not an Activity, so Android requires
      // FLAG_ACTIVITY_NEW_TASK here.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

      getReactApplicationContext().startActivity(intent);
     } catch (Exception e) {
       // The error callback gets two arguments: a fixed label and the exception message, which may
       // be null.
       errorCallback.invoke("errror", e.getMessage());
     }
  }
}
