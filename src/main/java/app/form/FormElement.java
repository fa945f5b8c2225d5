package app.form;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One element of a form read from a form file: a page, a group box or an input field. A form file
 * looks like this:
 *
 * <pre>
 * &lt;form&gt;
 *   &lt;translation key="WC.PAGE" lang="en"&gt;Additional checks&lt;/translation&gt;
 *   &lt;element type="WIZARDPAGE" id="PAGE1" title="WC.PAGE"&gt;
 *     &lt;element type="GROUPBOX" id="GROUP1" title="Seals"&gt;
 *       &lt;element type="TRUE_FALSE" id="WC_SEALS_OK" title="Seals intact" selected="true"/&gt;
 *       &lt;element type="TEXTFIELD" id="WC_SEALS" title="Number of seals" textfield="false"
 *           integerDigits="2" mandatory="true"/&gt;
 *     &lt;/element&gt;
 *   &lt;/element&gt;
 * &lt;/form&gt;
 * </pre>
 *
 * The type names are those of {@link ElementFactory}; the attributes are read by
 * {@link FormProperty}. A title is translated through the file's translation entries for the
 * language {@link #labelKey} (entries without lang apply to every language).
 */
public abstract class FormElement implements MouseListener {

	/** Language of the labels, the default locale's language. */
	public static String labelKey = Locale.getDefault().getLanguage();

	protected FormProperty formProperty;
	protected ElementListener listener;
	protected boolean highlighted = false;
	protected int gridx = 0;
	protected int gridy = 0;

	private final String typeName;
	private final ArrayList<FormElement> children = new ArrayList<FormElement>();
	private Properties translations = new Properties();

	public FormElement(String typeName) {
		this.typeName = typeName;
	}

	public String getTypeName() {
		return typeName;
	}

	public FormProperty getDefinition() {
		return formProperty;
	}

	/**
	 * Takes the definition: title, mandatory and editable flags.
	 */
	public void applyProperty(FormProperty property) {
		formProperty = property;
		refreshLabels();
		setMandatory(property.isMandatory());
		setEditable(property.isEditable());
	}

	protected void refreshLabels() {
		String title = formProperty.getTitle();
		if (title != null) {
			setTitle(translations.getProperty(title, title));
		}
	}

	public abstract void setHighlight(boolean highlight);

	/** @return true when a mandatory value is missing */
	public abstract boolean isChecked();

	/** @return true when the value is acceptable */
	public abstract boolean isSupported();

	public abstract void setTitle(String title);

	public abstract String getTitle();

	public abstract void setClickListener(ElementListener listener);

	public abstract GridBagConstraints[] getConstraints();

	public abstract Component[] getComponents();

	public abstract void setValue(Object value);

	public abstract Object getValue();

	public abstract Map getValueMap();

	public abstract void setVisible(boolean visible);

	public abstract void setEditable(boolean editable);

	public abstract void setMandatory(boolean mandatory);

	public abstract void addComponent(Component component);

	public abstract void addComponentAt(Component comp, GridBagConstraints constr);

	public abstract void revalidate();

	public abstract void setMinimumSize(Dimension dim);

	public abstract void setPreferredSize(Dimension dim);

	public abstract void setMaximumSize(Dimension dim);

	public Component[] getSwingComponents() {
		return getComponents();
	}

	public Properties getProperties() {
		return formProperty.getAttributes();
	}

	/** @return the translation entries of the file this element was read from */
	public Properties getTranslations() {
		return translations;
	}

	/**
	 * Places the child in the next row of this element.
	 */
	public void addElement(FormElement child) {
		child.gridx = 0;
		child.gridy = children.size();
		children.add(child);
		Component[] components = child.getComponents();
		GridBagConstraints[] constraints = child.getConstraints();
		for (int i = 0; i < components.length; i++) {
			addComponentAt(components[i], constraints[i]);
		}
	}

	/**
	 * @return the input fields of this element and of all elements inside it, in file order
	 */
	public ArrayList getFields() {
		ArrayList<FormElement> fields = new ArrayList<FormElement>();
		if (children.isEmpty()) {
			fields.add(this);
		}
		for (FormElement child : children) {
			fields.addAll(child.getFields());
		}
		return fields;
	}

	/** @return true when a mandatory value of a field is missing */
	public boolean isLongValue() {
		for (Object field : getFields()) {
			if (((FormElement) field).isChecked()) {
				return true;
			}
		}
		return false;
	}

	/** @return true when the values of all fields are acceptable */
	public boolean getBooleanValue() {
		for (Object field : getFields()) {
			if (!((FormElement) field).isSupported()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (listener != null) {
			listener.onElementClicked(this);
		}
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		if (listener != null) {
			listener.onElementMouse(this, e);
		}
	}

	@Override
	public void mouseExited(MouseEvent e) {
		if (listener != null) {
			listener.onElementMouse(this, e);
		}
	}

	public static ArrayList load(File file, ElementListener listener) throws IOException {
		try (InputStream in = new FileInputStream(file)) {
			return load(in, listener);
		}
	}

	/**
	 * Reads a form file.
	 * @return the top-level elements; elements of an unknown type are left out
	 */
	public static ArrayList load(InputStream in, ElementListener listener) throws IOException {
		Document document;
		try {
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		} catch (Exception e) {
			throw new IOException("form file cannot be read", e);
		}
		Element root = document.getDocumentElement();
		Properties translations = new Properties();
		NodeList entries = root.getElementsByTagName("translation");
		for (int i = 0; i < entries.getLength(); i++) {
			Element entry = (Element) entries.item(i);
			String lang = entry.getAttribute("lang");
			if (lang.isEmpty() || lang.equals(labelKey)) {
				translations.setProperty(entry.getAttribute("key"), entry.getTextContent().trim());
			}
		}
		ArrayList<FormElement> elements = new ArrayList<FormElement>();
		readElements(root, null, elements, translations, listener);
		return elements;
	}

	private static void readElements(Element parentTag, FormElement parent, ArrayList<FormElement> topLevel,
			Properties translations, ElementListener listener) {
		for (Node node = parentTag.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (!(node instanceof Element) || !((Element) node).getTagName().equals("element")) {
				continue;
			}
			Element tag = (Element) node;
			FormElement element = ElementFactory.create(tag.getAttribute("type"));
			if (element == null) {
				continue;
			}
			Properties attributes = new Properties();
			NamedNodeMap map = tag.getAttributes();
			for (int i = 0; i < map.getLength(); i++) {
				attributes.setProperty(map.item(i).getNodeName(), map.item(i).getNodeValue());
			}
			element.translations = translations;
			element.applyProperty(new FormProperty(attributes));
			if (listener != null) {
				element.setClickListener(listener);
			}
			readElements(tag, element, topLevel, translations, listener);
			if (parent == null) {
				topLevel.add(element);
			} else {
				parent.addElement(element);
			}
		}
	}
}
