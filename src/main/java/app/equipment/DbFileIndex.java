/*
 * Collects file paths per DbType in the inherited files map, creating a type's list with its first
 * path; addFile is synchronized so two concurrent adds on one instance cannot both create that
 * list and lose a path.
 */
package app.equipment;

import app.db3.DbType;
import equipment.Equipment;
import equipment.EquipmentInfo;

import java.nio.file.Path;
import java.util.ArrayList;

public class DbFileIndex extends Equipment
{


    public DbFileIndex( EquipmentInfo equipmentInfo)
    {
        super( equipmentInfo);
    }

    public synchronized void addFile( DbType id, Path path )
    {
        ArrayList p = files.get(id);
        if( p != null )
        {
            p.add(path);
        }
        else
        {
            p = new ArrayList();
            p.add( path);
            files.put( id, p);
        }
    }
}
