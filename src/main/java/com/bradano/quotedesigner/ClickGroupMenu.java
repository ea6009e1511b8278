/*
 * A click listener that selects one pair out of two parallel arrays of layouts, fixed at
 * construction by selectIndex. On click, every groupLL entry gets a background colour, darker for
 * the selected one, and only the matching visibleLL panel is shown.
 */
package com.bradano.quotedesigner;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

public class ClickGroupMenu implements View.OnClickListener{
    private LinearLayout[] groupLL;
    private LinearLayout[] visibleLL;
    private int selectIndex;

    public ClickGroupMenu(LinearLayout[] groupLL, LinearLayout[] visibleLL, int selectIndex){
        this.groupLL = groupLL;
        this.visibleLL = visibleLL;
        this.selectIndex = selectIndex;
    }

    @Override
    public void onClick(View view) {

        // visibleLL must hold at least as many entries as groupLL. INVISIBLE keeps the hidden
        // panels' layout space.
        for(int i=0; i < groupLL.length; i++){
            int status = (selectIndex == i ) ? View.VISIBLE : View.INVISIBLE ;
            String color_text = (selectIndex == i ) ? "#3b3b3b" : "#454545" ;
            groupLL[i].setBackgroundColor(Color.parseColor(color_text));
            visibleLL[i].setVisibility(status);
        }
    }
}
