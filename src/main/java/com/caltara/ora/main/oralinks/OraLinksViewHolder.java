/*
 * Finds the link list in the fragment's main view, and the add-link button and the empty-list
 * description in the separately inflated footer.
 */
package com.caltara.ora.main.oralinks;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.caltara.ora.R;

public class OraLinksViewHolder {
    public final ListView   lvLinks;
    public final Button     bAddALink;
    public final TextView   tvNoLinksDescription;

    public OraLinksViewHolder(View view, View footer) {
        this.lvLinks = (ListView) view.findViewById(R.id.fol_lv_links);
        // Footer ids are looked up in the footer view itself, because the fragment adds the footer
        // to the list only after this runs.
        this.bAddALink = (Button) footer.findViewById(R.id.fol_b_add_a_link);
        this.tvNoLinksDescription = (TextView) footer.findViewById(R.id.col_tv_no_links_description);
    }
}
