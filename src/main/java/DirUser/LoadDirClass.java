package DirUser;

/**
 ** This class implements a method 'loadClass' that overrides the
 ** method defined in ClassLoader.
 **
 */

public class LoadDirClass extends ClassLoader {

    ////////////////////////
    // Instance methods   //
    ////////////////////////


    //
    // Overridden classloader method
    //
    public Class loadClass(String name, boolean resolve) throws ClassNotFoundException {

        return this.findSystemClass(name);
    }

}

// end of LoadDirClass
