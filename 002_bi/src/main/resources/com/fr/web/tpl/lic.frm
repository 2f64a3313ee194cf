<?xml version="1.0" encoding="UTF-8"?>
<Form xmlVersion="20131022" releaseVersion="7.0.5">
  <FormWidget x="10" y="10" width="600" height="24">
    <Widget class="com.fr.form.ui.Label">
      <WidgetName name="lic"/>
      <WidgetAttr/>
      <widgetValue>
        <O>The server is not registered: no more addresses may visit it at the same time.</O>
      </widgetValue>
    </Widget>
  </FormWidget>
</Form>
