// Stand-in for HorizontalProgressDrawable of the MaterialProgressBar library, which no registry serves;
// material-dialogs builds it for its progress dialogs. A plain bar in place of the library's drawing.
package me.zhanghai.android.materialprogressbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

public class HorizontalProgressDrawable extends ColorDrawable {

    public HorizontalProgressDrawable(Context context) {
        super(Color.GRAY);
    }
}
