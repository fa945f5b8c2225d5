package app.container;

/************************************************************************************************************************
        ContainerInfo <-- CardContainer
                      <-- VehicleContainer

  ContainerType tells which kind of ContainerInfo is used:
          - CardContainer, which contains first name, surname, card number, expiry and issue date
          - VehicleContainer, which contains VIN + VRN
*************************************************************************************************************************/
public enum ContainerType {
    /**
     * Declaration order matters. Containers of different types compare by this order, so card
     * containers sort before vehicle containers.
     */
    CONTAINER_CARD,
    CONTAINER_VEHICLE;
    public static ContainerType[] getAll() {return values().clone();}
}
