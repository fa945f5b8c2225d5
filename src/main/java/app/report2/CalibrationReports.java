/*
 * Prepares JasperReports templates for the calibration printouts. It finds each .jrxml by the
 * default locale's country and moves the validation plate frame to offsets taken from the
 * configuration. For calibration and Agb reports it then adds a background band showing whether
 * the seal number is registered, and compiles the result. A separate pass walks an already
 * compiled report and points every text element it reaches at an Arial TrueType file, with
 * Identity-H encoding and embedding on, for PDF export. Plate and background changes must be made
 * on the JasperDesign before compiling, while font embedding works on the compiled JasperReport.
 */
package app.report2;

import app.config.ConfigType;
import app.config.Configuration;
import app.core.DriveManager;
import app.i18n.Translation;

import com.jidesoft.utils.Base64;

import java.awt.Color;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Locale;

import dordalia.ui.IconKey;
import dordalia.ui.IconProvider;
import dordalia.ui.IconSize;

import net.sf.jasperreports.engine.JRBand;
import net.sf.jasperreports.engine.JRElement;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRFont;
import net.sf.jasperreports.engine.JRFrame;
import net.sf.jasperreports.engine.JRGroup;
import net.sf.jasperreports.engine.JRSection;
import net.sf.jasperreports.engine.JRTextElement;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.base.JRBaseFrame;
import net.sf.jasperreports.engine.design.JRDesignBand;
import net.sf.jasperreports.engine.design.JRDesignElement;
import net.sf.jasperreports.engine.design.JRDesignExpression;
import net.sf.jasperreports.engine.design.JRDesignImage;
import net.sf.jasperreports.engine.design.JRDesignSection;
import net.sf.jasperreports.engine.design.JRDesignTextField;
import net.sf.jasperreports.engine.design.JRDesignVariable;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.type.HorizontalImageAlignEnum;
import net.sf.jasperreports.engine.type.RotationEnum;
import net.sf.jasperreports.engine.type.ScaleImageEnum;
import net.sf.jasperreports.engine.type.VerticalTextAlignEnum;
import net.sf.jasperreports.engine.xml.JRXmlLoader;

public class CalibrationReports {
	/**
	 * Read once when the class is loaded; only loadDesignWithValidationPlate uses it, for the
	 * plate offsets.
	 */
	private static Configuration settings = DriveManager.getInstance().getConfig(ConfigType.DORDALIA);  	

    /**
     * Derives the font folder from the windir environment variable and hands it to embedFonts. The
     * caller passes a compiled report, and its text elements are changed in place through their
     * setters.
     */
    public static void embedSystemFonts(JasperReport reportModel, Path reportsPath) throws Exception {
    	// The Arial files are taken from the Windows Fonts folder. Without Windows the report keeps
    	// its own fonts, unembedded.
    	String winDir = System.getenv("windir");
    	if (winDir == null)
    		return;
    	Path fontPath = Paths.get(winDir, "Fonts");
    	embedFonts(reportModel, reportsPath, fontPath);
    }

    /**
     * Fixes the PDF encoding to Identity-H, the horizontal identity CMap, which embedded TrueType
     * fonts need to show characters beyond a single-byte code page. The band walk then uses that
     * encoding.
     */
    public static void embedFonts(JasperReport reportModel, Path reportsPath, Path fontPath) throws Exception {
    	String pdfEncoding = "Identity-H";
    	embedFontsInBands(reportModel, reportsPath, fontPath, pdfEncoding);
    }
    
    /**
     * Visits the title, page header, column header, every group's header and footer bands, the
     * detail bands, column footer, page footer, last page footer, summary and no-data band. Any
     * band or section the template leaves out is null and is skipped.
     */
    private static void embedFontsInBands(JasperReport reportModel, Path reportsPath, Path fontPath, String pdfEncoding) throws Exception {
    	// Embed fonts into the report's bands
        JRBand band = reportModel.getTitle();
        if(band != null)
        	embedFontsInElements(band.getElements(), reportsPath, fontPath, pdfEncoding);

        band = reportModel.getPageHeader();
        if(band != null)
        	embedFontsInElements(band.getElements(), reportsPath, fontPath, pdfEncoding);

        band = reportModel.getColumnHeader();
        if(band != null)
        	embedFontsInElements(band.getElements(), reportsPath, fontPath, pdfEncoding);

        // Group sections
        final JRGroup[] groups = reportModel.getGroups();
        // Group header and footer sections can each hold several bands, so every band in them is
        // walked, not just the first.
        if (groups != null) {
            for (final JRGroup group : groups) {
                JRSection section = group.getGroupHeaderSection();
                if (section != null) {
                    final JRBand[] bands = section.getBands();
                    if (bands != null) {
                        for (final JRBand b : bands) 
                        	embedFontsInElements(b.getElements(), reportsPath, fontPath, pdfEncoding);
                    }
                }

                section = group.getGroupFooterSection();
                if (section != null) {
                    final JRBand[] bands = section.getBands();
                    if (bands != null) {
                        for (final JRBand b : bands) 
                        	embedFontsInElements(b.getElements(), reportsPath, fontPath, pdfEncoding);
                    }
                }
            }
        }

        // The detail section can also hold several bands, so each one is walked in turn.
        final JRSection section = reportModel.getDetailSection();
        if (section != null) {
        	final JRBand[] bands = section.getBands();
            if (bands != null) {
                for (final JRBand b : bands) 
                	embedFontsInElements(b.getElements(), reportsPath, fontPath, pdfEncoding);
            }
        }

        band = reportModel.getColumnFooter();
        if(band != null)
        	embedFontsInElements(band.getElements(), reportsPath, fontPath, pdfEncoding);

        band = reportModel.getPageFooter();
        if(band != null)
        	embedFontsInElements(band.getElements(), reportsPath, fontPath, pdfEncoding);

        band = reportModel.getLastPageFooter();
        if(band != null)
        	embedFontsInElements(band.getElements(), reportsPath, fontPath, pdfEncoding);

        band = reportModel.getSummary();
        if(band != null)
        	embedFontsInElements(band.getElements(), reportsPath, fontPath, pdfEncoding);

        band = reportModel.getNoData();
        if(band != null)
        	embedFontsInElements(band.getElements(), reportsPath, fontPath, pdfEncoding);
    }
    
    /**
     * Updates each text element in the array and descends into frames, because a frame's children
     * are not in the band's own element list. Other elements, such as images and lines, are left
     * unchanged.
     */
    private static void embedFontsInElements(JRElement[] elements, Path reportsPath, Path fontPath, String pdfEncoding) throws Exception {
    	if(elements == null)
    		return;

        for (int i = 0; i < elements.length; i++) {
            final JRElement element = elements[i];
            if (element instanceof JRTextElement) {
                final JRFont font = (JRTextElement) element;
                if (font != null) {
                   	// The PDF font name is set to a file path, so the PDF exporter loads that
                   	// TrueType file. With pdfEmbedded set, the glyphs are copied into the document
                   	// instead of being expected on the reader's machine.
                   	font.setPdfFontName(resolveFontFile(font.getFontName(), fontPath, font.isBold(), font.isItalic()));
                   	font.setPdfEncoding(pdfEncoding);
                   	font.setPdfEmbedded(true);
                }
            }
            else if (element instanceof JRBaseFrame)
            	embedFontsInFrame(element, fontPath, pdfEncoding);
        }
    }

    /**
     * Chooses the Arial variant from the bold and italic flags alone: bold italic gives
     * arialbi.ttf, bold gives arialbd.ttf, italic gives ariali.ttf and plain text gives
     * ARIALUNI.TTF. For example, a bold upright field whose arialbd.ttf is absent falls through to
     * arial.ttf. That fallback path is returned without checking that it exists.
     */
    private static String resolveFontFile(String fontName, Path fontPath, boolean isBold, boolean isItalic) {
    	Path font;
    	
    	if(isBold) {
    		if(isItalic)
    			font = fontPath.resolve("arialbi.ttf");
    		else
    			font = fontPath.resolve("arialbd.ttf");
    	}
    	else {
    		if(isItalic)
    			font = fontPath.resolve("ariali.ttf");
    		else
    			font = fontPath.resolve("ARIALUNI.TTF");
    	}
    	
        if (Files.exists(font)) {
            // The path is made absolute, so the exporter finds the file whatever the working
            // directory is at export time.
            return font.toAbsolutePath().toString();
        }
        
        // Fall back to plain Arial when the styled font file is missing
        font = fontPath.resolve("arial.ttf");
        return font.toAbsolutePath().toString();
    }
    
    /**
     * Applies the same three font settings as embedFontsInElements to a frame's children. Nested
     * frames recurse, so text inside frames within frames is reached too.
     */
    private static void embedFontsInFrame(final JRElement element, Path fontPath, String pdfEncoding) {
		// The children list is raw, so each entry is cast to JRElement before its type is tested.
		List list = ((JRBaseFrame)element).getChildren();

		for(int j = 0; j < list.size(); j++) {
            final JRElement jrChild = (JRElement)list.get(j);
			if (jrChild instanceof JRBaseFrame)
            	embedFontsInFrame(jrChild, fontPath, pdfEncoding);
            else if (jrChild instanceof JRTextElement) {
                final JRFont font = (JRTextElement) jrChild;
                if (font != null) {
                   	font.setPdfFontName(resolveFontFile(font.getFontName(), fontPath, font.isBold(), font.isItalic()));
                   	font.setPdfEncoding(pdfEncoding);
                   	font.setPdfEmbedded(true);
                }
            }
		}
    }
    
    /**
     * Loads the calibration design, adds a background band chosen by the seal flag and the
     * locale's country, then compiles it. With a valid seal, CH gets a small registered line and
     * other countries compile unchanged. Without one, GB and IE get an icon image, CH gets a small
     * not-registered line and any other country gets a large grey watermark.
     */
    public static JasperReport compileCalibrationReport(String jasperReportPath, boolean isSealNumberOk, Translation translation) throws JRException {
    	JasperDesign jasperDesign = loadCalibrationDesign(jasperReportPath);
        JasperReport jasperReport = null;
       	Locale locale = Locale.getDefault();

       	if(isSealNumberOk) {
       		// The country comes from Locale.getDefault(), so the JVM's default locale decides
       		// which background is used.
       		if(locale.getCountry().equalsIgnoreCase("CH")) {
                JRDesignTextField textField = new JRDesignTextField();
                textField.setX(0);
                // y 719 plus height 16 ends at 735, inside the 756-high background band, so the
                // line sits near the foot of that band.
                textField.setY(719);
                textField.setWidth(400);
                textField.setHeight(16);
                textField.setRotation(RotationEnum.NONE);
                textField.setVerticalTextAlign(VerticalTextAlignEnum.TOP);
                textField.setFontSize(10f);

                JRDesignExpression designExpression = new JRDesignExpression();
                // $R{...} is looked up in the report's resource bundle when the report is filled,
                // so the text follows that bundle's language.
                designExpression.setText("$R{WORKSHOP.CALIBRATION.RPT_REGISTERED}");
                textField.setExpression(designExpression);
                
                JRDesignBand band = new JRDesignBand();
                band.setHeight(756);
                band.addElement(textField);

                // Setting the background replaces any background band the template already had.
                jasperDesign.setBackground(band);
                jasperReport = JasperCompileManager.compileReport(jasperDesign);
       		}
       		else
       			jasperReport = JasperCompileManager.compileReport(jasperDesign);
       	}
       	else {
       		if(locale.getCountry().equalsIgnoreCase("GB") || locale.getCountry().equalsIgnoreCase("IE")) {
       			JRDesignImage image = new JRDesignImage(jasperDesign);
       			
       			try {
	       			// The icon bytes are stored as Base64 text in a report variable, so the
	       			// compiled report carries the picture itself and needs no image file at fill
	       			// time.
	       			InputStream in = IconProvider.getInstance().getIconStream(IconKey.NOT_ONLINE_REGISTERD, IconSize.ID_ICON_SIZE_128);
	                BufferedInputStream bin = new BufferedInputStream(in);
	                byte data[] = bin.readAllBytes();
	                bin.close();
	                
	                // The Base64 text is wrapped in double quotes so that the variable's initial
	                // value expression is a Java string literal.
	                String str = String.format("\"%1$s\"", Base64.encodeBytes(data));
	                // Newlines are removed because a string literal in the expression cannot span
	                // lines.
	                str = str.replaceAll("\n", "");
	                
               		JRDesignVariable variable = new JRDesignVariable();
               		variable.setName("image");
               		variable.setValueClassName("java.lang.String");
               		variable.setInitialValueExpression(new JRDesignExpression(str));
               		jasperDesign.addVariable(variable);
       			}
       			catch(Exception e) {
       				// If the icon cannot be read, the stack trace is printed and no image variable
       				// is added to the design.
       				e.printStackTrace();
       			}

           		JRDesignExpression expression = new JRDesignExpression();
               	// At fill time the MIME decoder turns the variable back into bytes, tolerating
               	// line separators, and the stream gives JasperReports the image data.
               	expression.setText("new java.io.ByteArrayInputStream( java.util.Base64.getMimeDecoder().decode($V{image}) )");
               	image.setExpression(expression);
               	
               	image.setHorizontalImageAlign(HorizontalImageAlignEnum.LEFT);

               	image.setX(0);
               	// y 700 plus height 56 ends at 756, exactly the background band height, so the
               	// icon rests on the band's bottom left corner.
               	image.setY(700);
               	image.setWidth(56);
               	image.setHeight(56);
               	// RETAIN_SHAPE scales the icon into the 56 by 56 box while keeping its aspect
               	// ratio.
               	image.setScaleImage(ScaleImageEnum.RETAIN_SHAPE);

               	JRDesignBand band = new JRDesignBand();
               	band.setHeight(756);
               	band.addElement(image);

               	jasperDesign.setBackground(band);
               	jasperReport = JasperCompileManager.compileReport(jasperDesign);
       		}
       		else {
       	       	if(locale.getCountry().equalsIgnoreCase("CH")) {
                    JRDesignTextField textField = new JRDesignTextField();
                    textField.setX(0);
                    textField.setY(719);
                    textField.setWidth(400);
                    textField.setHeight(16);
                    textField.setRotation(RotationEnum.NONE);
                    textField.setVerticalTextAlign(VerticalTextAlignEnum.TOP);
                    textField.setFontSize(10f);

                    JRDesignExpression designExpression = new JRDesignExpression();
                    designExpression.setText("$R{WORKSHOP.CALIBRATION.RPT_NOT_REGISTERED}");
                    textField.setExpression(designExpression);
                    
                    JRDesignBand band = new JRDesignBand();
                    band.setHeight(756);
                    band.addElement(textField);

                    jasperDesign.setBackground(band);
                    jasperReport = JasperCompileManager.compileReport(jasperDesign);
       	       	}
       	       	else {
                    // Watermark variant: a 400 by 695 box from the top left, with the text rotated
                    // LEFT so it reads bottom to top. It is set at 100 pt in light grey RGB
                    // 204,204,204 so that the report content printed over it stays legible.
                    JRDesignTextField textField = new JRDesignTextField();
                    textField.setX(0);
                    textField.setY(0);
                    textField.setWidth(400);
                    textField.setHeight(695);
                    textField.setRotation(RotationEnum.LEFT);
                    textField.setVerticalTextAlign(VerticalTextAlignEnum.TOP);
                    textField.setFontSize(100f);
                    textField.setForecolor(new Color(204, 204, 204));

                    JRDesignExpression designExpression = new JRDesignExpression();
                   	designExpression.setText("$R{WORKSHOP.CALIBRATION.RPT_NOT_REGISTERED}");
                    textField.setExpression(designExpression);
                    
                    JRDesignBand band = new JRDesignBand();
                    band.setHeight(756);
                    band.addElement(textField);

                    jasperDesign.setBackground(band);
                    jasperReport = JasperCompileManager.compileReport(jasperDesign);
       	       	}
       		}
       	}

        return jasperReport;
    }

    /**
     * Follows the same background rules as compileCalibrationReport for the Agb template, but has
     * no image branch. Without a valid seal, CH gets the small not-registered line and every other
     * country, GB and IE included, gets the grey watermark.
     */
    public static JasperReport compileAgbReport(String jasperReportPath, boolean isSealNumberOk, Translation translation) throws JRException {
    	JasperDesign jasperDesign = loadAgbDesign(jasperReportPath);
        JasperReport jasperReport = null;
       	Locale locale = Locale.getDefault();

       	if(isSealNumberOk) {
       		if(locale.getCountry().equalsIgnoreCase("CH")) {
                JRDesignTextField textField = new JRDesignTextField();
                textField.setX(0);
                textField.setY(719);
                textField.setWidth(400);
                textField.setHeight(16);
                textField.setRotation(RotationEnum.NONE);
                textField.setVerticalTextAlign(VerticalTextAlignEnum.TOP);
                textField.setFontSize(10f);

                JRDesignExpression designExpression = new JRDesignExpression();
                designExpression.setText("$R{WORKSHOP.CALIBRATION.RPT_REGISTERED}");
                textField.setExpression(designExpression);
                
                JRDesignBand band = new JRDesignBand();
                band.setHeight(756);
                band.addElement(textField);

                jasperDesign.setBackground(band);
                jasperReport = JasperCompileManager.compileReport(jasperDesign);
       		}
       		else
       			jasperReport = JasperCompileManager.compileReport(jasperDesign);
       	}
       	else {
       		if(locale.getCountry().equalsIgnoreCase("CH")) {
                JRDesignTextField textField = new JRDesignTextField();
                textField.setX(0);
                textField.setY(719);
                textField.setWidth(400);
                textField.setHeight(16);
                textField.setRotation(RotationEnum.NONE);
                textField.setVerticalTextAlign(VerticalTextAlignEnum.TOP);
                textField.setFontSize(10f);

                JRDesignExpression designExpression = new JRDesignExpression();
                designExpression.setText("$R{WORKSHOP.CALIBRATION.RPT_NOT_REGISTERED}");
                textField.setExpression(designExpression);
                
                JRDesignBand band = new JRDesignBand();
                band.setHeight(756);
                band.addElement(textField);

                jasperDesign.setBackground(band);
                jasperReport = JasperCompileManager.compileReport(jasperDesign);
       	       	}
       	       	else {
                JRDesignTextField textField = new JRDesignTextField();
                textField.setX(0);
                textField.setY(0);
                textField.setWidth(400);
                textField.setHeight(695);
                textField.setRotation(RotationEnum.LEFT);
                textField.setVerticalTextAlign(VerticalTextAlignEnum.TOP);
                textField.setFontSize(100f);
                textField.setForecolor(new Color(204, 204, 204));

                JRDesignExpression designExpression = new JRDesignExpression();
               	designExpression.setText("$R{WORKSHOP.CALIBRATION.RPT_NOT_REGISTERED}");
                textField.setExpression(designExpression);
                
                JRDesignBand band = new JRDesignBand();
                band.setHeight(756);
                band.addElement(textField);

                jasperDesign.setBackground(band);
                jasperReport = JasperCompileManager.compileReport(jasperDesign);
       	       	}
       	}
       	
        return jasperReport;
    }

    /**
     * Calibration template: the outer frame is keyed "frame" and the plate is keyed "validation
     * plate".
     */
    private static JasperDesign loadCalibrationDesign(String jasperReportPath) throws JRException {
    	File jrxmlFile = findJrxmlFile(jasperReportPath, "Calibration");
    	return loadDesignWithValidationPlate(jrxmlFile, "frame", "validation plate");
    }
    
    /**
     * Agb template: same lookup with the "Agb frame" and "Agb validation plate" keys.
     */
    private static JasperDesign loadAgbDesign(String jasperReportPath) throws JRException {
    	File jrxmlFile = findJrxmlFile(jasperReportPath, "Agb");
    	return loadDesignWithValidationPlate(jrxmlFile, "Agb frame", "Agb validation plate");
    }
    
    /**
     * Subreport templates get only the plate offset, with no background band, and are compiled
     * straight away.
     */
    public static JasperReport compileM1N1Report(String jasperReportPath) throws JRException {
    	File jrxmlFileSubreport = findJrxmlFile(jasperReportPath, "M1N1");
    	return JasperCompileManager.compileReport(loadDesignWithValidationPlate(jrxmlFileSubreport, "M1N1 frame", "validation plate M1N1"));
    }

    public static JasperReport compile57dReport(String jasperReportPath) throws JRException {
    	File jrxmlFileSubreport = findJrxmlFile(jasperReportPath, "57d");
    	return JasperCompileManager.compileReport(loadDesignWithValidationPlate(jrxmlFileSubreport, "57d frame", "validation plate 57d"));
    }
    
    /**
     * Loads the .jrxml into an editable design and moves the plate in each detail band that holds
     * both the named frame and the named plate as frame elements. Bands lacking either key keep
     * their loaded layout. With no stored settings both offsets default to 28, so the plate lands
     * at x 28, y 28. A stored value that is not an integer makes Integer.parseInt throw
     * NumberFormatException.
     */
    private static JasperDesign loadDesignWithValidationPlate(File jrxmlFile, String frame, String plate) throws JRException {
    	JasperDesign jasperDesignSubreport;
    	JRDesignBand band = null;

    	jasperDesignSubreport = JRXmlLoader.load(jrxmlFile);
        // The cast to JRDesignSection holds because JRXmlLoader builds design objects, whose
        // sections can be edited.
        JRDesignSection jrDesignSection = (JRDesignSection) jasperDesignSubreport.getDetailSection();
        for(JRBand jrBand : jrDesignSection.getBands()) {
            if (jrBand instanceof JRDesignBand) {
                band = (JRDesignBand) jrBand;
            	JRDesignElement elementFrame = (JRDesignElement)band.getElementByKey(frame);
                if(elementFrame != null && elementFrame instanceof JRFrame) {
                	JRDesignElement elementValidationPlate = (JRDesignElement)band.getElementByKey(plate);
                    if(elementValidationPlate != null && elementValidationPlate instanceof JRFrame) {
                		// The offsets are read again for every matching band, so a settings change
                		// is picked up the next time a template is loaded.
                		int xParameter = Integer.parseInt(settings.getStringOrDefault("option.dialog.xParameterValidationPlate", Integer.toString(28)));
            			int yParameter = Integer.parseInt(settings.getStringOrDefault("option.dialog.yParameterValidationPlate", Integer.toString(28)));

                		elementValidationPlate.setX(xParameter);
            			elementValidationPlate.setY(yParameter);
                	}
                }
            }
        }
        
        return jasperDesignSubreport;
    }

    /**
     * Finds a precompiled .jasper file using the same country-first lookup as the .jrxml
     * templates, returning null when neither name exists.
     */
    public static File getCompiledReportFile(String jasperReportPath, String filename) {
    	return findReportFile(jasperReportPath, filename, ".jasper");
    }

    private static File findJrxmlFile(String jasperReportPath, String filename) {
    	return findReportFile(jasperReportPath, filename, ".jrxml");
    }

    private static File findReportFile(String jasperReportPath, String filename, String extension) {
    	File reportTemplate = null;
    	// The country code comes from the JVM default locale, the same one that picks the
    	// background in the compile methods.
    	Locale locale = Locale.getDefault();

    	// Tries the country-specific file first, then the plain one. For example, "Calibration"
    	// with country CH and ".jrxml" tries "CalibrationCH.jrxml", then "Calibration.jrxml".
    	// Returns null when neither exists.
    	reportTemplate = new File(jasperReportPath, filename + locale.getCountry().toString() + extension);
    	if(!reportTemplate.exists()) {
    		reportTemplate = new File(jasperReportPath, filename + extension);
    		
    		if(!reportTemplate.exists())
    			reportTemplate = null;
    	}
    		
    	return reportTemplate;
    }
}
