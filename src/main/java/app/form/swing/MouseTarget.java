/*
 * Click and hover callbacks, invoked by MouseHoverAdapter.
 */
package app.form.swing;

public interface MouseTarget {
    
    void onEnter();
    
    void onExit();
    
    void onClick();
    
}
