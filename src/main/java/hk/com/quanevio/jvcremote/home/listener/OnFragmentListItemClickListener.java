/*
 * Callback that passes a list item's name and position to its implementer.
 */
package hk.com.quanevio.jvcremote.home.listener;

public interface OnFragmentListItemClickListener {
    void OnItemClick(String name, int position);
}
