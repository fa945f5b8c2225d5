package app.container;

import equipment.Equipment;

import java.util.ArrayList;

/************************************************************************************************************************
  Class that holds a list of equipment belonging to a container.

  The container is not part of the equipment, but a general description for a CARD/VEHICLE.
*************************************************************************************************************************/
public class ContainerGroup {
    /**
     * Elements are Equipment; toString casts them.
     */
    protected ArrayList equipment;  // list of equipment from this container
    protected ContainerInfo container;

    public ContainerGroup(ContainerInfo containerInfo) {
        container = containerInfo;
        equipment = new ArrayList<>();
    }

    /**
     * Returns the live list, so callers that change it change this group.
     */
    public ArrayList getEquipment() {
        return equipment;
    }

    public ContainerInfo getContainer() {
        return container;
    }

    protected void setContainer(ContainerInfo containerInfo) {
        container = containerInfo;
    }

    /**
     * container must be non-null, or this throws NullPointerException.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append("===============================================================================================\n");
        sb.append(container.toString());
        for (Equipment e : (ArrayList<Equipment>)equipment) {
            sb.append(e.toString());
        }
        sb.append("===============================================================================================\n");
        return sb.toString();
    }
}
