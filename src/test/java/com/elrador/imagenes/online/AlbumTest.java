/*
 * Checks how an Album splits its title into prefix, category, name and subname, with one plain
 * title, dotted ad titles and package-prefixed content titles.
 */
package com.elrador.imagenes.online;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AlbumTest {

    private static String parts(String title) {
        Album a = new Album("1", title, "", "", "", "", "", "", "", "");
        // Only the title varies, and the four parts are joined with "|" so that one string compare
        // checks them all. For example, "com.sade.frasesamor2.postales.Amor.es" is expected to
        // give the prefix "com.sade.frasesamor2", the category "postales", the name "AMOR" in
        // upper case, and the subname "es".
        return a.getPrefix() + "|" + a.getCategory() + "|" + a.getName() + "|" + a.getSubname();
    }

    @Test
    public void theFourTitleFormsAreSplitIntoPrefixCategoryNameAndSubname() {
        assertEquals("|portadas|portadas|", parts("Portadas"));
        assertEquals("|stickers|flores|", parts("Stickers.Flores"));
        assertEquals("|publi|normal|normal", parts("publi.normal"));
        assertEquals("|publi|prioridad|es", parts("publi.prioridad.es"));
        assertEquals("com.sade.frasesamor2|postales|AMOR|es", parts("com.sade.frasesamor2.postales.Amor.es"));
        assertEquals("com.sade.frasesamor2|marcos|FLORES|", parts("com.sade.frasesamor2.marcos.flores"));
    }
}
