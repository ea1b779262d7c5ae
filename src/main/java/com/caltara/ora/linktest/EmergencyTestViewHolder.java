/*
 * Looks up the emergency test screen's views and switches them between waiting and finished.
 * showLoading shows the spinner, dims the Link image to half alpha and hides Done. hideLoading
 * swaps in the green circle image at full alpha, fades the intro, sets the completion status text
 * and shows Done. Done is the only view the activity touches directly.
 */
package com.caltara.ora.linktest;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caltara.ora.OraConsts;
import com.caltara.ora.R;

public class EmergencyTestViewHolder {

  private final TextView tvIntro;
  private final TextView tvStatus;
  private final ImageView ivLink;
  private final ProgressBar pbWaiting;
  public final Button bDone;

  public EmergencyTestViewHolder(EmergencyTestActivity activity) {
    tvIntro = (TextView) activity.findViewById(R.id.aet_tv_intro);
    tvStatus = (TextView) activity.findViewById(R.id.aet_tv_status);
    ivLink = (ImageView) activity.findViewById(R.id.aet_iv_link);
    pbWaiting = (ProgressBar) activity.findViewById(R.id.aet_pb_waiting);
    bDone = (Button) activity.findViewById(R.id.aet_b_done);
  }

  public void showLoading() {
    pbWaiting.setVisibility(View.VISIBLE);
    ivLink.setImageAlpha(OraConsts.HALF_ALPHA);
    bDone.setVisibility(View.GONE);
  }

  public void hideLoading() {
    pbWaiting.setVisibility(View.GONE);
    ivLink.setImageAlpha(OraConsts.FULL_ALPHA);
    ivLink.setImageResource(R.mipmap.ic_link_circle_green);
    tvIntro.setAlpha(OraConsts.TEXT_ALPHA);
    tvStatus.setText(R.string.test_complete);
    bDone.setVisibility(View.VISIBLE);
  }
}
