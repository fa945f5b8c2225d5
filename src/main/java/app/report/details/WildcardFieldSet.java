/*
 * Loads wildcard panel definitions as FormElements and gathers every panel's fields into one flat
 * list, which all the value methods then read or write. The list is built in the constructor, and
 * the analog flag must be set before loading because it selects the classpath resource. Values go
 * in from Properties or by id, and come out as key=value text or as a merged map.
 */
package app.report.details;

import app.form.FormElement;

import app.config.ConfigType;
import app.config.RuntimeConfig;

import app.core.DriveManager;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public class WildcardFieldSet
{
    /** Flag indicating whether the analog field definitions are used. */
    private boolean analog = false;

    /**
     * Null when no definition could be loaded; fields then stays empty and every value method does
     * nothing.
     */
    private ArrayList panels;
    private ArrayList fields = new ArrayList();

    public WildcardFieldSet(boolean isAnalog)
    {
        analog = isAnalog;
        panels = loadDefinitions();
        addPanelFields(panels);
    }


    public ArrayList getPanels()
    {
        return panels;
    }


    /**
     * Writes one id=value line per field in list order, with an empty value for null. Example:
     * fields a holding 5 and b holding null give "a=5\nb=\n".
     */
    public String toText()
    {
        String property = "";

        for (int i = 0; i<fields.size(); i++)
        {
            String id = ((FormElement)fields.get(i)).getDefinition().getId();
            Object data = ((FormElement)fields.get(i)).getValue();

            if (data != null) {
            	property += id + "=" + data.toString() + "\n";
            }
            else {
                property += id + "=" + "\n";
            }
        }
        return property;
    }


    /**
     * A key missing from the properties makes getProperty return null, so that field is set to
     * null rather than left as it was.
     */
    public void loadValues(Properties properties)
    {
        for (int i=0; i<fields.size(); i++)
        {
            String id = ((FormElement)fields.get(i)).getDefinition().getId();
            String data = properties.getProperty(id);
            ((FormElement) fields.get(i)).setValue(data);
        }
    }


    /**
     * Every field whose id matches is set, so duplicate ids all receive the value; an unknown id
     * changes nothing.
     */
    public void setValue(String id, String data)
    {
        for (int i=0; i<fields.size(); i++)
        {
            if (((FormElement) fields.get(i)).getDefinition().getId().equals(id))
            {
                ((FormElement) fields.get(i)).setValue(data);
            }
        }
    }

    /**
     * The value maps are merged in field order, so a later field overwrites an earlier field's
     * entry with the same key; fields returning null are skipped.
     */
    public Map getValues()
    {
        Map map = new HashMap();

        for (int i=0; i<fields.size(); i++)
        {
            Map temp = ((FormElement) fields.get(i)).getValueMap();
            if (temp != null) {
                map.putAll(((FormElement) fields.get(i)).getValueMap());
            }
        }

        return map;
    }
    
    /**
     * The copy reloads the definitions instead of calling super.clone, then copies values by
     * position up to the shorter of the two field lists.
     */
    @Override
    public WildcardFieldSet clone()
    {
        WildcardFieldSet retVal = new WildcardFieldSet(analog);
        
        for (int i=0; i<fields.size() && i<retVal.fields.size(); i++)
        {
            Object data = ((FormElement) fields.get(i)).getValue();
            ((FormElement) retVal.fields.get(i)).setValue(data);
        }
        
        return retVal;
    }
    

    /**
     * The config directory's WildcardField.xml is tried first. If it is missing or loads as null,
     * the classpath resource named from the language an or di plus the default country is used,
     * for example WildcardField_an_DE.xml for analog with country DE. Any exception is printed,
     * and the list read so far, possibly null, is returned.
     */
    private ArrayList loadDefinitions()
    {
        ArrayList list = null;
        
        try
        {
			// Try to read field definition from config-directory
        		Path path = DriveManager.getInstance().getConfig(ConfigType.RUNTIME).getPath(RuntimeConfig.CONFIG_PATH_KEY).resolve("WildcardField.xml");
        		File wildcardFieldFile = path.toFile();
        		if (wildcardFieldFile != null && wildcardFieldFile.exists())
            {
        			list = FormElement.load(wildcardFieldFile,null);
            }
            
            // If reading from config-directory failed, read from classpath.
            if (list == null)
            {
                Locale newLocal;

                if (analog)
                {
                    newLocal = new Locale("an", Locale.getDefault().getCountry());
                }
                else
                {
                    newLocal = new Locale("di",Locale.getDefault().getCountry());
                }

                String wildcard = "/de/vdo/dordalia/modules/workshop/calibration/fieldctrl/WildcardField_" + newLocal + ".xml";

                InputStream is = getClass().getResourceAsStream(wildcard);
                if (is != null)
                {
                    list = FormElement.load(is,null);
                }
            }
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }
        return list;
    }

    private void addPanelFields(ArrayList wildcardPanels)
    {
        if (wildcardPanels != null)
        {
            for (int i=0; i<wildcardPanels.size(); i++)
            {
                fields.addAll(((FormElement)wildcardPanels.get(i)).getFields());
            }
        }
    }

    /**
     * False both when no definitions loaded and when the loaded list is empty.
     */
    public boolean hasPanels()
    {
        boolean ret = false;
        if (panels != null)
        {
            ret = !panels.isEmpty();
        }
        return ret;
    }
}
