package unnamed;

/*
* Empty marker class
*/
public abstract class EmptyMarkerType20 {
    
}
