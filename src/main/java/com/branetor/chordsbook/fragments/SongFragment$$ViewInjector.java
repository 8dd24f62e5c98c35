/*
 * Connects SongFragment to the views of its inflated layout. inject looks up each view by id in
 * source through the finder, stores it in the matching fragment field, and attaches click
 * listeners that forward to the fragment's handler methods. reset later clears the stored fields.
 * inject must run after the layout is inflated and before any of those fields are used.
 */
package com.branetor.chordsbook.fragments;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.branetor.chordsbook.R;

public class SongFragment$$ViewInjector {
  /**
   * Each lookup goes through findRequiredView, whose description string names the field or method
   * being bound, so a missing id can be reported by name. The casts assume each id refers to a
   * view of the declared widget type.
   */
  public static void inject(ButterKnife.Finder finder, final SongFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.infoArtistName, "field 'mArtistNameInfo'");
    target.mArtistNameInfo = (TextView) view;
    view = finder.findRequiredView(source, R.id.webView, "field 'mWebView'");
    target.mWebView = (WebView) view;
    view = finder.findRequiredView(source, R.id.infoSongName, "field 'mSongNameInfo'");
    target.mSongNameInfo = (TextView) view;
    view = finder.findRequiredView(source, R.id.scrollSpeed, "field 'mSpeedTextView'");
    target.mSpeedTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.progressLayout, "field 'mProgressLayout'");
    target.mProgressLayout = view;
    // This view is both stored in a field and given a listener, so a tap on it reaches
    // onClickPlayPauseButton with the tapped view as its argument.
    view = finder.findRequiredView(source, R.id.playPauseButton, "field 'mStartPauseButton' and method 'onClickPlayPauseButton'");
    target.mStartPauseButton = (ImageButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClickPlayPauseButton(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.infoSourceName, "field 'mSourceNameInfo'");
    target.mSourceNameInfo = (TextView) view;
    view = finder.findRequiredView(source, R.id.decreaseScrollSpeed, "method 'onClickDecreaseScrollSpeedButton'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClickDecreaseScrollSpeedButton(p0);
        }
      });
    // The flipInfo and flipSong buttons share one handler, onClickInfoButton, which flips between
    // the info side and the song side.
    view = finder.findRequiredView(source, R.id.flipInfo, "method 'onClickInfoButton'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClickInfoButton(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.flipSong, "method 'onClickInfoButton'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClickInfoButton(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.increaseScrollSpeed, "method 'onClickIncreaseScrollSpeedButton'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClickIncreaseScrollSpeedButton(p0);
        }
      });
  }

  /**
   * Only the stored fields are nulled; the click listeners set in inject stay attached to their
   * views.
   */
  public static void reset(SongFragment target) {
    target.mArtistNameInfo = null;
    target.mWebView = null;
    target.mSongNameInfo = null;
    target.mSpeedTextView = null;
    target.mProgressLayout = null;
    target.mStartPauseButton = null;
    target.mSourceNameInfo = null;
  }
}
