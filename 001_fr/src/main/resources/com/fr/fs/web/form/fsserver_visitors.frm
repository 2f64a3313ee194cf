<?xml version="1.0" encoding="UTF-8"?>
<Form xmlVersion="20131022" releaseVersion="7.0.5">
  <FormWidget x="10" y="10" width="300" height="24">
    <Widget class="com.fr.form.ui.Label">
      <WidgetName name="title"/>
      <WidgetAttr/>
      <widgetValue>
        <O>Visitors</O>
      </widgetValue>
    </Widget>
  </FormWidget>
</Form>
