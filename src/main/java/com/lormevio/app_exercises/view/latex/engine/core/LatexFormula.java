package com.lormevio.app_exercises.view.latex.engine.core;

import org.scilab.forge.jlatexmath.TeXFormula;

import ru.noties.jlatexmath.awt.Color;

/**
 * A parsed TeX formula (JLaTeXMath's TeXFormula); its Builder lays it out as a RenderedFormula in
 * the colour FormulaUnits holds at the time of building.
 */
public class LatexFormula {

    private final TeXFormula formula;

    private LatexFormula(TeXFormula formula) {
        this.formula = formula;
    }

    /** Parses leniently: what cannot be parsed is kept as text in red. */
    public static LatexFormula parse(String latex) {
        return new LatexFormula(TeXFormula.getPartialTeXFormula(latex));
    }

    public class Builder {

        private final TeXFormula.TeXIconBuilder builder = formula.new TeXIconBuilder();

        public Builder setStyle(int style) {
            builder.setStyle(style);
            return this;
        }

        public Builder setTextSize(float size) {
            builder.setSize(size);
            return this;
        }

        public Builder setWidth(int unit, float width, int align) {
            builder.setWidth(unit, width, align);
            return this;
        }

        public Builder setIsMaxWidth(boolean isMaxWidth) {
            builder.setIsMaxWidth(isMaxWidth);
            return this;
        }

        public Builder setLineSpacing(int unit, float spacing) {
            builder.setInterLineSpacing(unit, spacing);
            return this;
        }

        public RenderedFormula build() {
            builder.setFGColor(new Color(FormulaUnits.getColor()));
            return new RenderedFormula(builder.build());
        }
    }
}
