/*
 * Callbacks for taps and long presses on a list item, given its position.
 */
package medialib;

import android.view.View;

public interface IMediaClickListener {
    void onClick(View view, int position);

    void onLongClick(View view, int position);
}
