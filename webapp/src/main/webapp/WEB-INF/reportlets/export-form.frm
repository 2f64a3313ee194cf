<?xml version="1.0" encoding="UTF-8"?>
<Form xmlVersion="20131022" releaseVersion="7.0.5">
  <FormWidget x="10" y="10" width="120" height="22">
    <Widget class="com.fr.form.ui.ComboBox">
      <WidgetName name="fruit"/>
      <WidgetAttr/>
      <Dictionary class="com.fr.data.impl.FormulaDictionary">
        <FormulaDict>=SPLIT("1,2,3", ",")</FormulaDict>
        <EFormulaDict>=CONCATENATE("item ", $$$)</EFormulaDict>
      </Dictionary>
      <widgetValue>
        <O t="NULL"/>
      </widgetValue>
    </Widget>
  </FormWidget>
  <FormWidget x="10" y="40" width="120" height="22">
    <Widget class="com.fr.form.ui.TextEditor">
      <WidgetName name="note"/>
      <WidgetAttr/>
      <TextAttr/>
      <widgetValue>
        <O t="Formula" class="Formula">
          <Attributes>=CONCATENATE("hello ", $who)</Attributes>
        </O>
      </widgetValue>
    </Widget>
  </FormWidget>
</Form>
