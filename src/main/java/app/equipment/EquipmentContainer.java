/*
 * A ContainerGroup that lets callers append to or empty its inherited equipment collection;
 * setContainer only forwards to the superclass and adds no behaviour of its own.
 */
package app.equipment;

import app.container.ContainerGroup;
import app.container.ContainerInfo;
import equipment.Equipment;

public class EquipmentContainer  extends ContainerGroup
{
    public EquipmentContainer( ContainerInfo containerInfo )
    {
        super( containerInfo);
    }

    public void addEquipment( Equipment item )
    {
        this.equipment.add( item );
    }

    public void clearEquipment()
    {
        this.equipment.clear();
    }

    @Override
    public void setContainer( ContainerInfo containerInfo)
    {
        super.setContainer( containerInfo);
    }
}
