package app.form;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import app.form.theme.ThemeStyles;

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

	/** @return true when the value is acceptable; true unless a subclass says otherwise */
	public boolean isSupported() {
		return true;
	}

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

	/** Does nothing: an element that holds no others ignores the component. */
	public void addComponent(Component component) {
	}

	/** Does nothing: an element that holds no others ignores the component. */
	public void addComponentAt(Component comp, GridBagConstraints constr) {
	}

	public abstract void revalidate();

	/** Does nothing: an element keeps the sizes of its own components. */
	public void setMinimumSize(Dimension dim) {
	}

	/** Does nothing: an element keeps the sizes of its own components. */
	public void setPreferredSize(Dimension dim) {
	}

	/** Does nothing: an element keeps the sizes of its own components. */
	public void setMaximumSize(Dimension dim) {
	}

	/**
	 * Takes the click listener and lets the given components report their mouse events to it.
	 */
	protected void listenTo(ElementListener listener, Component... clickable) {
		this.listener = listener;
		for (Component component : clickable) {
			component.addMouseListener(this);
		}
	}

	/**
	 * Paints the component in the accent colour while highlighted, once a click listener is set.
	 * @param opaque whether the component is made opaque while highlighted and transparent otherwise
	 */
	protected void highlight(JComponent component, boolean highlight, boolean opaque) {
		if (listener != null) {
			component.setBackground(highlight ? ThemeStyles.accentColor : ThemeStyles.backgroundColor);
			if (opaque) {
				component.setOpaque(highlight);
			}
			highlighted = highlight;
		}
	}

	/**
	 * @return the constraints of a cell in this element's row, anchored top left with a small margin
	 */
	protected GridBagConstraints cell(int column, int width, double weightx, int fill) {
		return new GridBagConstraints(gridx + column, gridy, width, 1, weightx, 0.0, GridBagConstraints.NORTHWEST,
				fill, new Insets(2, 4, 2, 4), 0, 0);
	}

	/** @return a map of the value under this element's key */
	protected Map valueMap(String value) {
		Map map = new HashMap();
		map.put(formProperty.getKeyPrefix(), value);
		return map;
	}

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

	/**
	 * An element that holds others in a panel and has no value of its own.
	 */
	protected abstract static class PanelElement extends FormElement {

		protected PanelElement(String typeName) {
			super(typeName);
		}

		/** @return the component that stands for the whole element */
		protected abstract JComponent getPanel();

		/** @return the panel the children are placed in */
		protected abstract JPanel getContent();

		@Override
		public void setHighlight(boolean highlight) {
			highlighted = highlight;
		}

		@Override
		public boolean isChecked() {
			return false;
		}

		@Override
		public Component[] getComponents() {
			return new Component[] { getPanel() };
		}

		@Override
		public void setValue(Object value) {
		}

		@Override
		public Object getValue() {
			return null;
		}

		@Override
		public Map getValueMap() {
			return new HashMap();
		}

		@Override
		public void setVisible(boolean visible) {
			getPanel().setVisible(visible);
		}

		@Override
		public void setEditable(boolean editable) {
		}

		@Override
		public void setMandatory(boolean mandatory) {
		}

		@Override
		public void addComponent(Component component) {
			getContent().add(component);
		}

		@Override
		public void addComponentAt(Component comp, GridBagConstraints constr) {
			getContent().add(comp, constr);
		}

		@Override
		public void revalidate() {
			getPanel().revalidate();
		}

		@Override
		public void setMinimumSize(Dimension dim) {
			getPanel().setMinimumSize(dim);
		}

		@Override
		public void setPreferredSize(Dimension dim) {
			getPanel().setPreferredSize(dim);
		}

		@Override
		public void setMaximumSize(Dimension dim) {
			getPanel().setMaximumSize(dim);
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
