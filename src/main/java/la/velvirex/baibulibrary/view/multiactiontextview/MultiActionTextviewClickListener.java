/*
 * A single callback that receives the tapped range's InputObject, so one listener can serve
 * several ranges and tell them apart by offsets or operation type.
 */
package la.velvirex.baibulibrary.view.multiactiontextview;

/**
 * 点击 MultiActionTextView 添加的文字片段时回调
 */
public interface MultiActionTextviewClickListener {

    void onTextClick(InputObject inputObject);
}
