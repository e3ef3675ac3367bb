// Stand-in for DiscreteScrollView's item transformer type (com.yarolegovich:discrete-scrollview),
// which isn't served here: changes an item by how far it is from the centre (0 at the centre,
// -1 and 1 one item away to either side).
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public interface DiscreteScrollItemTransformer {

    void transformItem(View item, float position);
}
