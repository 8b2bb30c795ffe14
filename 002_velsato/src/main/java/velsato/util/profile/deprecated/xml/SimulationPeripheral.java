package velsato.util.profile.deprecated.xml;

/* PROFILE BEGIN */
public abstract class SimulationPeripheral extends SimulationComponent {

} 
/* PROFILE END */
