/*
 * Drives the error overlay shown over the web page. The constructor binds the child views and
 * wires the retry button to the RetryListener. The show methods reveal the overlay and set
 * loadFailed, and the hide methods clear it. The loadFailed flag lets the page-load callbacks tell
 * whether an error was already reported during the current load.
 */
package com.calbenor.android.webview.b;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbenor.android.R;

public class ErrorPageView {

  public interface RetryListener {
    void onRetry(int retryCode);
  }

  private FrameLayout retryButton;
  private ImageView errorImage;
  private TextView errorText;
  private View progressHolder;
  private LinearLayout errorPage;
  private RetryListener listener;
  private boolean loadFailed = false;

  public ErrorPageView(LinearLayout errorView ,RetryListener listener) {
    this.errorPage = errorView;
    this.listener = listener;
    bindViews();
  }

  private void bindViews() {
    // findViewById also matches the view itself, so passing the wb_error_page layout keeps that
    // same view.
    errorPage = errorPage.findViewById(R.id.wb_error_page);
    errorImage = errorPage.findViewById(R.id.wb_error_image);
    errorText = errorPage.findViewById(R.id.wb_error_text);
    retryButton = errorPage.findViewById(R.id.wb_error_btn);
    progressHolder = errorPage.findViewById(R.id.wb_progress_holder);
    retryButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if(listener !=null){
          // The retry button always reports code -1.
          listener.onRetry(-1);
        }
      }
    });
  }

  public void showLoadError() {
    loadFailed = true;
    retryButton.setVisibility(View.VISIBLE);
    errorImage.setVisibility(View.VISIBLE);
    errorText.setVisibility(View.VISIBLE);
    progressHolder.setVisibility(View.VISIBLE);
    errorImage.setBackgroundResource(R.drawable.default_network_error_ic);
    errorText.setText(R.string.g_loading_fail);
    errorPage.setVisibility(View.VISIBLE);
  }

  public void showOopsError() {
    loadFailed = true;
    retryButton.setVisibility(View.VISIBLE);
    errorImage.setVisibility(View.VISIBLE);
    errorText.setVisibility(View.VISIBLE);
    progressHolder.setVisibility(View.VISIBLE);
    errorImage.setBackgroundResource(R.drawable.default_network_error_ic);
    errorText.setText(R.string.g_loading_fail);
    errorPage.setVisibility(View.VISIBLE);
  }

  public void hideError() {
    this.loadFailed = false;
    errorPage.setVisibility(View.GONE);
  }

  public void hideAll() {
    this.loadFailed = false;
    retryButton.setVisibility(View.GONE);
    errorImage.setVisibility(View.GONE);
    errorText.setVisibility(View.GONE);
    // Unlike hideError, this also hides each child; the progress holder goes INVISIBLE, so it
    // still keeps its layout space.
    progressHolder.setVisibility(View.INVISIBLE);
    errorPage.setVisibility(View.GONE);
  }

  public boolean isLoadFailed() {
    return loadFailed;
  }


}
