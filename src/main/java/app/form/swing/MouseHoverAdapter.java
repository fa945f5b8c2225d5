/*
 * Forwards mouse clicks, enters and exits from the component it is registered on to a MouseTarget;
 * presses and releases are ignored.
 */
package app.form.swing;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public class MouseHoverAdapter implements MouseListener {
    
    MouseTarget target;
    

    public MouseHoverAdapter(MouseTarget target) {
        this.target = target;
    }
    
    public void mouseClicked(MouseEvent e) {
        this.target.onClick();
        
    }

    public void mousePressed(MouseEvent e) {
        
    }

    public void mouseReleased(MouseEvent e) {
       
    }

    public void mouseEntered(MouseEvent e) {
        target.onEnter();
    }

    public void mouseExited(MouseEvent e) {
        target.onExit();
    }
    
}
