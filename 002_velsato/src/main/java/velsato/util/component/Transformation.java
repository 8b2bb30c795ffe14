/*
 * Represents one of eight square orientations as an int code, where the value 4 marks a mirror and
 * the low two bits count quarter turns, so MIRROR_ROTATION_90 is 4 + 1 = 5. Every operation
 * rewrites the public transformation field in place and returns this, so calls chain and a caller
 * who needs the original must first copy it with cloneTransformation or the copy constructor.
 * getTransformationString and setTransformationString give the stored text form, and
 * applyTransformation composes two orientations. Codes outside 0 to 7 are never rejected; the
 * mutating operations leave them unchanged and getTransformationString reports them as "normal".
 */
package velsato.util.component;

public class Transformation
{
    
    
    /**
         * Transformation type "one-to-one"
         */
        final public static int NORMAL = 0;

    /**
     * Transformation type "rotation by 90 degree"
     */
    final public static int ROTATION_90 = 1;

    /**
     * Transformation type "rotation by 180 degree"
     */
    final public static int ROTATION_180 = 2;

    /**
     * Transformation type "rotation by 270 degree"
     */
    final public static int ROTATION_270 = 3;

    /**
     * Transformation type "mirror"
     */
    final public static int MIRROR = 4;

    /**
     * Transformation type "mirror + rotation by 90 degree"
     */
    final public static int MIRROR_ROTATION_90 = 5;

    /**
     * Transformation type "mirror + rotation by 180 degree"
     */
    final public static int MIRROR_ROTATION_180 = 6;

    /**
     * Transformation type "mirror + rotation by 270 degree"
     */
    final public static int MIRROR_ROTATION_270 = 7;

        
        /*
         * Strings for transformation type storage
         */
        private static final String STRING_ROTATED_90 = "rotated_90" ;
        private static final String STRING_ROTATED_180 = "rotated_180" ;
        private static final String STRING_ROTATED_270 = "rotated_270" ;
        private static final String STRING_MIRRORED = "mirrored" ;
        private static final String STRING_MIRRORED_ROTATED_90 = "mirrored_and_rotated_90" ;
        private static final String STRING_MIRRORED_ROTATED_180 = "mirrored_and_rotated_180" ;
        private static final String STRING_MIRRORED_ROTATED_270 = "mirrored_and_rotated_270" ;
        /**
         * "normal" is also returned by getTransformationString for any unknown code, so an
         * out-of-range code is stored as "normal" and reads back as NORMAL.
         */
        private static final String STRING_NORMAL = "normal" ;

        /**
         * Public and unchecked: any int can be assigned here or through the int constructor, and
         * values outside 0 to 7 pass through the switch-based operations untouched.
         */
        public int transformation = NORMAL ;
        
    
        public Transformation()
        {
            super() ;
        } // END Transformation()
        
        /**
         * No validation is done, so new Transformation(9) keeps 9.
         */
        public Transformation( int transformationType )
        {
            super() ;
            this.transformation = transformationType ;
        } // END Transformation()

        /**
         * Copies only the int code, so later changes to either object do not affect the other; a
         * null argument throws NullPointerException.
         */
        public Transformation( Transformation aTransformation )
        {
            super() ;
            this.transformation = aTransformation.transformation ;
        } // END Transformation()

        /**
         * Because every operation mutates this, clone first to keep the original, e.g.
         * t.cloneTransformation().rotateRight() leaves t as it was.
         */
        public Transformation cloneTransformation()
        {
            return new Transformation( this ) ;
        } // END cloneTransformation()
        
        /**
         * Bitwise subset test: true when every set bit of the argument is also set in the code.
         * For code 7 (MIRROR_ROTATION_270), 7 & 5 == 5, so MIRROR_ROTATION_90 also reports true;
         * MIRROR (4) matches codes 4 to 7, and NORMAL (0) matches any code.
         */
        public boolean hasTransformation( int aTransformation)
        {
            if ((this.transformation & aTransformation) == aTransformation)
                return true ;                        
            return false ;
        }// END hasTransformation(int)
        
        public String getTransformationString()
        {
            switch ( this.transformation )
            {
            case ROTATION_90:
                    return STRING_ROTATED_90;
            case ROTATION_180:
                    return STRING_ROTATED_180;
            case ROTATION_270:
                    return STRING_ROTATED_270;
            case MIRROR:
                    return STRING_MIRRORED;
            case MIRROR_ROTATION_90:
                    return STRING_MIRRORED_ROTATED_90;
            case MIRROR_ROTATION_180:
                    return STRING_MIRRORED_ROTATED_180;
            case MIRROR_ROTATION_270:
                    return STRING_MIRRORED_ROTATED_270;
            default:
                    return STRING_NORMAL;
            }

        }  // END getTransformationString()
        
        public Transformation setTransformationString( String transformation )
        {
            // Null and unrecognised strings leave the current code as it is rather than resetting
            // it to NORMAL, and this is returned either way so the call can be chained after
            // construction.
            if (null == transformation){
                return this;
            }
            if( STRING_NORMAL.equals( transformation ))
                this.transformation = NORMAL ;
            else if( STRING_ROTATED_90.equals( transformation ))
                this.transformation = ROTATION_90 ;
            else if( STRING_ROTATED_180.equals( transformation ))
                this.transformation = ROTATION_180 ;
            else if( STRING_ROTATED_270.equals( transformation ))
                this.transformation = ROTATION_270 ;
            else if( STRING_MIRRORED.equals( transformation ))
                this.transformation = MIRROR ;
            else if( STRING_MIRRORED_ROTATED_90.equals( transformation ))
                this.transformation = MIRROR_ROTATION_90 ;
            else if( STRING_MIRRORED_ROTATED_180.equals( transformation ))
                this.transformation = MIRROR_ROTATION_180 ;
            else if( STRING_MIRRORED_ROTATED_270.equals( transformation ))
                this.transformation = MIRROR_ROTATION_270 ;
            return this;
        }// END setTransformationString(String)

        /**
         * Flips the mirror bit and negates the rotation: a code with r quarter turns maps to the
         * opposite mirror state with (4 - r) mod 4 turns, e.g. ROTATION_90 (1) becomes
         * MIRROR_ROTATION_270 (4 + 3 = 7). Applying it twice restores the starting code.
         */
        public  Transformation mirrorHorizontal()
        {                        
            switch ( this.transformation)
            {
            case NORMAL: this.transformation = MIRROR;break;
            case MIRROR: this.transformation = NORMAL;break;
            case ROTATION_90:this.transformation = MIRROR_ROTATION_270;break;
            case ROTATION_180:this.transformation = MIRROR_ROTATION_180;break;
            case ROTATION_270:this.transformation = MIRROR_ROTATION_90;break;
            case MIRROR_ROTATION_90:this.transformation  = ROTATION_270;break;
            case MIRROR_ROTATION_180:this.transformation = ROTATION_180;break;
            case MIRROR_ROTATION_270:this.transformation = ROTATION_90;break;
            }
            return this;
        }// END mirrorHorizontal()

        /**
         * Flips the mirror bit and maps r quarter turns to (2 - r) mod 4, which equals
         * mirrorHorizontal followed by a half turn; e.g. NORMAL (0) becomes MIRROR_ROTATION_180 (4
         * + 2 = 6) and ROTATION_90 keeps its one turn as MIRROR_ROTATION_90. Applying it twice
         * restores the start.
         */
        public Transformation mirrorVertical()
        {
            switch ( this.transformation)
            {
            case NORMAL:this.transformation = MIRROR_ROTATION_180;break;
            case MIRROR:this.transformation = ROTATION_180;break;
            case ROTATION_180:this.transformation = MIRROR;break;
            case ROTATION_270 :this.transformation =MIRROR_ROTATION_270;break ;
            case ROTATION_90:this.transformation = MIRROR_ROTATION_90;break;
            case MIRROR_ROTATION_90: this.transformation=ROTATION_90;break ;
            case MIRROR_ROTATION_180: this.transformation=NORMAL;break ;
            case MIRROR_ROTATION_270: this.transformation=ROTATION_270;break ;
            }
            return this;
        }// END mirrorVertical()

        /**
         * Adds one quarter turn while keeping the mirror bit, i.e. (c & 4) | ((c + 1) & 3), so
         * MIRROR_ROTATION_270 (7) wraps to MIRROR (4). Four calls return to the start.
         */
        public Transformation rotateRight()
        {              
            switch ( this.transformation)
            {
            case NORMAL: this.transformation = ROTATION_90;break;
            case ROTATION_90:this.transformation = ROTATION_180;break;
            case ROTATION_180:this.transformation = ROTATION_270;break;
            case ROTATION_270 :this.transformation = NORMAL;break;
            case MIRROR:this.transformation=MIRROR_ROTATION_90;break;
            case MIRROR_ROTATION_90 :this.transformation=MIRROR_ROTATION_180;break;
            case MIRROR_ROTATION_180:this.transformation=MIRROR_ROTATION_270;break;
            case MIRROR_ROTATION_270: this.transformation=MIRROR;break;
            }

            return this;            
        }// END rotateRight()

        /**
         * Inverse of rotateRight: removes one quarter turn within the same mirror state, so NORMAL
         * wraps to ROTATION_270 and MIRROR to MIRROR_ROTATION_270.
         */
        public Transformation rotateLeft()
        {
            switch ( this.transformation)
            {
            case NORMAL: this.transformation = ROTATION_270;break;
            case ROTATION_90:this.transformation = NORMAL;break;
            case ROTATION_180:this.transformation = ROTATION_90;break;
            case ROTATION_270 :this.transformation = ROTATION_180 ;break;
            case MIRROR  :this.transformation = MIRROR_ROTATION_270  ;break;            
            case MIRROR_ROTATION_90 :this.transformation =  MIRROR ;break;            
            case MIRROR_ROTATION_180:this.transformation  =MIRROR_ROTATION_90;break;            
            case MIRROR_ROTATION_270: this.transformation = MIRROR_ROTATION_180;break;
            }           
            return this;
        } 
         
        /**
         * Composes the argument onto this code without changing the argument. With this = (mirror
         * m, turns a) and argument = (n, b), the result has mirror m XOR n and turns a + b when
         * the argument is unmirrored, or b - a when it is mirrored, both mod 4. Example:
         * ROTATION_90 (0,1) with MIRROR (1,0) gives mirror 1 and 0 - 1 = 3 turns,
         * MIRROR_ROTATION_270; order matters, since MIRROR with ROTATION_90 gives
         * MIRROR_ROTATION_90. A null argument throws NullPointerException.
         */
        public Transformation applyTransformation(Transformation aTransformation)
        {
            switch ( this.transformation)
            {
            // Only in this identity case is the argument's code copied directly, so an
            // out-of-range argument code is taken over here, while every other case leaves this
            // unchanged for it.
            case NORMAL:
                    this.transformation = aTransformation.transformation; break;
            case ROTATION_90:
                switch ( aTransformation.transformation)
                {
                case NORMAL: this.transformation = ROTATION_90;break;
                case ROTATION_90:this.transformation = ROTATION_180;break;
                case ROTATION_180:this.transformation = ROTATION_270;break;
                case ROTATION_270 :this.transformation =  NORMAL;break;
                case MIRROR:this.transformation=MIRROR_ROTATION_270;break;
                case MIRROR_ROTATION_90:this.transformation= MIRROR; break;
                case MIRROR_ROTATION_180: this.transformation=MIRROR_ROTATION_90 ; break;
                case MIRROR_ROTATION_270: this.transformation=MIRROR_ROTATION_180; break;
                }
                break ;
            // Half-turn row: an unmirrored argument adds turns, e.g. ROTATION_90 gives 2 + 1 = 3
            // (ROTATION_270); a mirrored one gives b - 2, e.g. MIRROR gives 0 - 2, which is 2 mod
            // 4 (MIRROR_ROTATION_180).
            case ROTATION_180:
                switch ( aTransformation.transformation)
                {
                case NORMAL: this.transformation = ROTATION_180;break;
                case ROTATION_90:this.transformation = ROTATION_270;break;
                case ROTATION_180:this.transformation = NORMAL;break;
                case ROTATION_270 :this.transformation =  ROTATION_90;break;
                case MIRROR:this.transformation=MIRROR_ROTATION_180;break;
                case MIRROR_ROTATION_90:this.transformation= MIRROR_ROTATION_270 ; break;
                case MIRROR_ROTATION_180: this.transformation=MIRROR ; break;
                case MIRROR_ROTATION_270: this.transformation=MIRROR_ROTATION_90 ; break;
                }
                break ;
            case ROTATION_270:
                switch ( aTransformation.transformation)
                {
                case NORMAL: this.transformation = ROTATION_270;break;
                case ROTATION_90:this.transformation = NORMAL;break;
                case ROTATION_180:this.transformation = ROTATION_90;break;
                case ROTATION_270 :this.transformation =  ROTATION_180;break;
                case MIRROR:this.transformation=MIRROR_ROTATION_90;break;
                case MIRROR_ROTATION_90:this.transformation= MIRROR_ROTATION_180 ; break;
                case MIRROR_ROTATION_180: this.transformation=MIRROR_ROTATION_270 ; break;
                case MIRROR_ROTATION_270: this.transformation=MIRROR ; break;
                }
                break ;
            case MIRROR:
                switch ( aTransformation.transformation)
                {
                case NORMAL: this.transformation = MIRROR;break;
                case ROTATION_90: this.transformation = MIRROR_ROTATION_90;break;
                case ROTATION_180:this.transformation = MIRROR_ROTATION_180;break;
                case ROTATION_270 :this.transformation =  MIRROR_ROTATION_270;break;
                case MIRROR:this.transformation=NORMAL;break;
                case MIRROR_ROTATION_90:this.transformation= ROTATION_90 ; break;
                case MIRROR_ROTATION_180: this.transformation=ROTATION_180 ; break;
                case MIRROR_ROTATION_270: this.transformation=ROTATION_270 ; break;
                }
                break ;
            // With this = MIRROR_ROTATION_90 (1,1): ROTATION_270 gives 1 + 3 = 4, which is 0 mod
            // 4, so MIRROR; MIRROR_ROTATION_180 cancels the mirror and gives 2 - 1 = 1 turn, so
            // ROTATION_90.
            case MIRROR_ROTATION_90:
                switch ( aTransformation.transformation)
                {
                case NORMAL:this.transformation = MIRROR_ROTATION_90;break;
                case ROTATION_90:this.transformation = MIRROR_ROTATION_180;break;
                case ROTATION_180:this.transformation = MIRROR_ROTATION_270;break;
                case ROTATION_270 :this.transformation =  MIRROR;break;
                case MIRROR:this.transformation=ROTATION_270;break;
                case MIRROR_ROTATION_90:this.transformation= NORMAL ; break;
                case MIRROR_ROTATION_180: this.transformation=ROTATION_90; break;
                case MIRROR_ROTATION_270: this.transformation=ROTATION_180; break;
                }
                break ;
            case MIRROR_ROTATION_180:
                switch ( aTransformation.transformation)
                {
                case NORMAL:this.transformation = MIRROR_ROTATION_180;break;
                case ROTATION_90:this.transformation = MIRROR_ROTATION_270;break;
                case ROTATION_180:this.transformation = MIRROR;break;
                case ROTATION_270 :this.transformation =  MIRROR_ROTATION_90;break;
                case MIRROR:this.transformation=ROTATION_180;break;
                case MIRROR_ROTATION_90:this.transformation= ROTATION_270 ; break;
                case MIRROR_ROTATION_180: this.transformation=NORMAL ; break;
                case MIRROR_ROTATION_270: this.transformation=ROTATION_90 ; break;
                }
                break ;
            case MIRROR_ROTATION_270:
                switch ( aTransformation.transformation)
                {
                case NORMAL:this.transformation = MIRROR_ROTATION_270;break;
                case ROTATION_90:this.transformation = MIRROR;break;
                case ROTATION_180:this.transformation = MIRROR_ROTATION_90;break;
                case ROTATION_270 :this.transformation =  MIRROR_ROTATION_180;break;
                case MIRROR:this.transformation=ROTATION_90;break;
                case MIRROR_ROTATION_90:this.transformation= ROTATION_180; break;
                case MIRROR_ROTATION_180: this.transformation=ROTATION_270; break;
                case MIRROR_ROTATION_270: this.transformation=NORMAL;break;
                }
            }
            return this;
        }// END applyTransformation(Transformation aTransformation)
}
