/*
 * Holds the scan screen's views and switches them between the scanning state and the found state.
 * showLoading shows the spinner, hides the found text and Next, and dims the Link image to half
 * alpha (128 of 255). hideLoading reverses this and also fades the intro text to 30%.
 */
package com.caltara.ora.linksetup.scan;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caltara.ora.OraConsts;
import com.caltara.ora.R;

public class ScanViewHolder {
  public final TextView tvIntro;
  public final ImageView ivLink;
  public final ProgressBar pbScanning;
  public final TextView tvFound;
  public final Button bNext;

  /**
   * Must be constructed after setContentView, because findViewById only finds views in the
   * inflated layout.
   */
  public ScanViewHolder(ScanActivity activity) {
    tvIntro = (TextView) activity.findViewById(R.id.as_tv_intro);
    ivLink = (ImageView) activity.findViewById(R.id.as_iv_link);
    pbScanning = (ProgressBar) activity.findViewById(R.id.as_pb_scanning);
    tvFound = (TextView) activity.findViewById(R.id.as_tv_found);
    bNext = (Button) activity.findViewById(R.id.as_b_next);
  }

  public void showLoading() {
    pbScanning.setVisibility(View.VISIBLE);
    tvFound.setVisibility(View.GONE);
    bNext.setVisibility(View.GONE);

    ivLink.setImageAlpha(OraConsts.HALF_ALPHA);
  }

  public void hideLoading() {
    pbScanning.setVisibility(View.GONE);
    tvFound.setVisibility(View.VISIBLE);
    bNext.setVisibility(View.VISIBLE);

    ivLink.setImageAlpha(OraConsts.FULL_ALPHA);
    tvIntro.setAlpha(OraConsts.TEXT_ALPHA);
  }
}
