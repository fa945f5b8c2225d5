/*
 * Holds the shared fonts, colors and border factories that give forms a common look. applyUiFonts
 * pushes the fonts into the Swing UIManager defaults, while the border and panel helpers build a
 * new object from the color constants on every call, so callers never share a border or panel
 * instance.
 */
package app.form.theme;

import com.jidesoft.plaf.UIDefaultsLookup;
import com.jidesoft.swing.PartialGradientLineBorder;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public class ThemeStyles {
    
     /**
      * Plain 12-point fonts; applyUiFonts assigns the sans-serif one to labels, tables and tabs
      * and the Tahoma one to input fields.
      */
     public static final Font sansSerifFont = new Font("SansSerif", Font.PLAIN, 12);
    public static final Font tahomaFont = new Font("Tahoma", Font.PLAIN, 12);
    public static final Color accentColor = new Color(255, 153, 0);    
    public static final Color textColor  = new Color(51,51,51);           
    public static final Color grayColor = new Color(127, 127, 127);           
    public static final Color lightGrayColor = new Color(178,178,178);           
    public static final Color paleGrayColor = new Color(214, 214, 214);           
    public static final Color backgroundColor = new Color(240, 240, 240);
    public static final Color titleColor = new Color(35, 77, 150);
    public static final Color darkBlueColor = new Color(23,104,166);      
    public static final Color whiteColor = new Color(255, 255, 255);
    public static final Color silverColor = new Color(204, 204, 204);
    public static final Color steelBlueColor = new Color(127, 157,185);
    public static final Color brightBlueColor = new Color(0, 84, 227);
    public static final Color lightBackgroundColor= new Color(239, 239, 239);
    public static final Color borderColor = new Color(148, 145, 140);
    public static final Color lightBlueColor = new Color(191, 219, 255);
    public static final Color greenColor = new Color(39,184,68);
    
    /**
     * These three refer to the same Color object as whiteColor, so borders built with
     * highlightColor get a white highlight edge.
     */
    public static final Color highlightColor =  whiteColor;
    public static final Color lightHighlightColor =  whiteColor;
    public static final Color innerHighlightColor =  whiteColor;


    
    /**
     * Only components created or updated after this call pick up the new defaults, so it belongs
     * before the UI is built.
     */
    public static void applyUiFonts() {
        UIManager.put("Label.font", sansSerifFont);
        UIManager.put("TextField.font", sansSerifFont);
        UIManager.put("TitledBorder.font", sansSerifFont);
        UIManager.put("Table.font", sansSerifFont);
        UIManager.put("TableHeader.font", sansSerifFont);
        UIManager.put("TabbedPane.font", sansSerifFont);
        // Replaces the sans-serif value set for the same key above, so text fields end up with
        // Tahoma.
        UIManager.put("TextField.font", tahomaFont);
        UIManager.put("FormattedTextField.font", tahomaFont);
        UIManager.put("ComboBox.font", tahomaFont);
    }
    
    public static TitledBorder emptyTitledBorder() {
        
        return new TitledBorder(BorderFactory.createEtchedBorder(highlightColor,borderColor),"EMPTY BOARDER");
    }
    
    
    public static TitledBorder titledBorder(String title) {
        return new TitledBorder(BorderFactory.createEtchedBorder(highlightColor,borderColor),title);
    }
    
    public static TitledBorder titledBorderWithColor(String title, Color forgroundColor) {
        // The given color takes the place of highlightColor as the etched highlight edge; the
        // title text color is left to the look and feel.
        return new TitledBorder(BorderFactory.createEtchedBorder(forgroundColor,borderColor),title);
    }
    
    public static Border etchedBorder() {
        return BorderFactory.createEtchedBorder(highlightColor,borderColor);        
    }

    public static Border gradientTitledBorder(String title) {
        // The gradient runs from titleColor to the look-and-feel control color.
        PartialGradientLineBorder lineBorder = new PartialGradientLineBorder(new Color[]{titleColor, UIDefaultsLookup.getColor("control")}, 3, 1);
        TitledBorder titledBorder = BorderFactory.createTitledBorder(lineBorder, title, TitledBorder.LEFT, TitledBorder.TOP );
        // The inner empty border adds five pixels above the content so it does not touch the title
        // line.
        return BorderFactory.createCompoundBorder(titledBorder,BorderFactory.createEmptyBorder(5, 0, 0, 0));
    }
    
    public static JPanel createPanel() {
        JPanel panel = new JPanel();
        panel.setBackground(backgroundColor);
        // Opaque so the background color is actually painted; with GridBagLayout, children must be
        // added with GridBagConstraints.
        panel.setOpaque(true); 
        panel.setLayout(new GridBagLayout());
        
        return panel;
    }
}
