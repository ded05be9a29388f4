/*
 * Serves the labelling settings page and a pair of POST endpoints for each device parameter, which
 * read a value from, or write a value to, the device on the selected communication port. Both
 * endpoints of a pair share one URL, and Spring picks between them by the operation request
 * parameter. Each binds the posted form under the same formDataN name the page uses and returns
 * one template fragment, so only that field is re-rendered. The helpers readNumber, writeNumber,
 * readEnum and writeEnum build a read or write DTO from the selected device id, a variable code
 * and a number type, call the serial service, and turn a device error reply or any thrown
 * exception into one global error on the BindingResult. Writes also put a success flag in the
 * model, and any exception sets a timeout flag from its message.
 */
package com.allatra.java.automationsystem.controller;

import static com.allatra.java.automationsystem.constants.MpPlotConstants.LABELLING_AUTO_CYCLE;
import static com.allatra.java.automationsystem.constants.MpPlotConstants.LABELLING_BELT_SPEED;
import static com.allatra.java.automationsystem.constants.MpPlotConstants.LABELLING_CURVE_TYPE;
import static com.allatra.java.automationsystem.constants.MpPlotConstants.LABELLING_DIRECTION;
import static com.allatra.java.automationsystem.constants.MpPlotConstants.LABELLING_ENCODER_FIX;
import static com.allatra.java.automationsystem.constants.MpPlotConstants.LABELLING_LABEL_FILTER;
import static com.allatra.java.automationsystem.constants.MpPlotConstants.LABELLING_LABEL_NUMBER;
import static com.allatra.java.automationsystem.constants.MpPlotConstants.LABELLING_MANUAL_CYCLE;
import static com.allatra.java.automationsystem.constants.MpPlotConstants.LABELLING_MONO_MULTI_MODE;
import static com.allatra.java.automationsystem.constants.MpPlotConstants.LABELLING_PRODUCT_LENGTH;
import static com.allatra.java.automationsystem.constants.MpPlotConstants.LABELLING_PULSES_REVOLUTION_ENCODER_1;
import static com.allatra.java.automationsystem.constants.MpPlotConstants.LABELLING_PULSE_UNIT_FIX;
import static com.allatra.java.automationsystem.constants.MpPlotConstants.LABELLING_RAMP_DOWN_TIME_CURVE_0;
import static com.allatra.java.automationsystem.constants.MpPlotConstants.LABELLING_RAMP_DOWN_TIME_CURVE_1;
import static com.allatra.java.automationsystem.constants.MpPlotConstants.LABELLING_RAMP_DOWN_TIME_CURVE_2;
import static com.allatra.java.automationsystem.constants.MpPlotConstants.LABELLING_RAMP_UP_TIME_CURVE_0;
import static com.allatra.java.automationsystem.constants.MpPlotConstants.LABELLING_RAMP_UP_TIME_CURVE_1;
import static com.allatra.java.automationsystem.constants.MpPlotConstants.LABELLING_RAMP_UP_TIME_CURVE_2;
import static com.allatra.java.automationsystem.constants.MpPlotConstants.LABELLING_SPEED_FILTER;
import static com.allatra.java.automationsystem.constants.MpPlotConstants.LABELLING_START_DELAY;
import static com.allatra.java.automationsystem.constants.MpPlotConstants.LABELLING_STATUS;
import static com.allatra.java.automationsystem.constants.MpPlotConstants.LABELLING_STOP_DELAY;
import static com.allatra.java.automationsystem.constants.MpPlotConstants.LABELLING_SYNC_MODE;

import com.allatra.java.automationsystem.dto.MpPlotDto;
import com.allatra.java.automationsystem.dto.MpReadPlotDto;
import com.allatra.java.automationsystem.dto.MpWritePlotDto;
import com.allatra.java.automationsystem.enumeration.MpNumberType;
import com.allatra.java.automationsystem.enumeration.MpOperation;
import com.allatra.java.automationsystem.formdata.MpBeltSpeedFormData;
import com.allatra.java.automationsystem.formdata.MpDoubleFormData;
import com.allatra.java.automationsystem.formdata.MpEncoderFixFormData;
import com.allatra.java.automationsystem.formdata.MpIntEnumFormData;
import com.allatra.java.automationsystem.formdata.MpLabelNumberFormData;
import com.allatra.java.automationsystem.formdata.MpLabellingCurveTypeFormData;
import com.allatra.java.automationsystem.formdata.MpLabellingCycleFormData;
import com.allatra.java.automationsystem.formdata.MpLabellingDelayFormData;
import com.allatra.java.automationsystem.formdata.MpLabellingDirectionFormData;
import com.allatra.java.automationsystem.formdata.MpLabellingMonoMultiModeFormData;
import com.allatra.java.automationsystem.formdata.MpLabellingStatusFormData;
import com.allatra.java.automationsystem.formdata.MpLabellingSyncModeFormData;
import com.allatra.java.automationsystem.formdata.MpPulseUnitFixFormData;
import com.allatra.java.automationsystem.formdata.MpPulsesRevolutionFormData;
import com.allatra.java.automationsystem.formdata.MpRampTimeFormData;
import com.allatra.java.automationsystem.service.MpSerialService;
import com.allatra.java.automationsystem.util.MpPlotUtils;

import jakarta.validation.Valid;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.validation.ObjectError;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;

/**
 * Spring MVC controller. The single serialService field is shared by every request, so all
 * handlers act on whichever port and device id are selected in it at the moment of the call. The
 * POST handlers do not check for a selected port themselves; only the page handler does.
 */
@Controller
public class MpLabellingController {

    /**
     * Used both as the model attribute name and as the substring searched for in exception
     * messages. Renaming it changes both the flag the view reads and which failures count as
     * timeouts.
     */
    private static final String TIMEOUT = "timeout";

    /**
     * Model key for the boolean write outcome. The page handler sets it to false, and the write
     * helpers set it to true only when no error was recorded.
     */
    private static final String SUCCESS = "success";

    /**
     * Prefix of the global error added when the device call throws; the exception's localized
     * message follows it.
     */
    private static final String EXCEPTION = "Exception: ";

    /**
     * Prefix of the global error added when the device answers with an error reply;
     * MpPlotUtils.getErrorCode supplies the rest of the text.
     */
    private static final String ERROR_CODE = "Error code ";

    private static final Logger logger = LoggerFactory.getLogger(MpLabellingController.class);

    /**
     * Holds the selected port and device id that every handler reads on each call, instead of
     * taking them from the request.
     */
    @Autowired
    private MpSerialService serialService;

    /**
     * Declares all 23 form objects as model attributes, so the page's forms start with backing
     * objects named formData1 to formData23. These are the same names the POST handlers bind to.
     * Spring pairs the BindingResult with the attribute just before it, formData23, so a
     * conversion error there is recorded instead of thrown. Some types repeat, e.g.
     * MpRampTimeFormData for formData1 to formData7, because several parameters share one form
     * shape.
     */
    @GetMapping("/labelling")
    public String labelling(@ModelAttribute("formData1") MpRampTimeFormData formData1, @ModelAttribute("formData2") MpRampTimeFormData formData2, @ModelAttribute("formData3") MpRampTimeFormData formData3, @ModelAttribute("formData4") MpRampTimeFormData formData4, @ModelAttribute("formData5") MpRampTimeFormData formData5,
                            @ModelAttribute("formData6") MpRampTimeFormData formData6, @ModelAttribute("formData7") MpRampTimeFormData formData7, @ModelAttribute("formData8") MpPulseUnitFixFormData formData8, @ModelAttribute("formData9") MpEncoderFixFormData formData9, @ModelAttribute("formData10") MpPulsesRevolutionFormData formData10,
                            @ModelAttribute("formData11") MpLabellingStatusFormData formData11, @ModelAttribute("formData12") MpLabellingCycleFormData formData12, @ModelAttribute("formData13") MpLabellingCycleFormData formData13, @ModelAttribute("formData14") MpLabellingMonoMultiModeFormData formData14, @ModelAttribute("formData15") MpLabellingCurveTypeFormData formData15,
                            @ModelAttribute("formData16") MpLabellingDirectionFormData formData16, @ModelAttribute("formData17") MpLabellingDelayFormData formData17, @ModelAttribute("formData18") MpLabellingDelayFormData formData18, @ModelAttribute("formData19") MpBeltSpeedFormData formData19, @ModelAttribute("formData20") MpLabellingSyncModeFormData formData20,
                            @ModelAttribute("formData21") MpLabellingDelayFormData formData21, @ModelAttribute("formData22") MpLabellingDelayFormData formData22, @ModelAttribute("formData23") MpLabelNumberFormData formData23, BindingResult result, Model model) {
        // Without a selected port there is nothing to describe or talk to, so the user is sent
        // back to the root. The two lookups below call the getter again and rely on this check
        // having passed.
        if (serialService.getSelectedCommPort() == null) {
            return "redirect:/";
        }
        // Both the descriptive name and the system name of the port are exposed to the view.
        model.addAttribute("commPortDesc", serialService.getSelectedCommPort().getDescriptivePortName());
        model.addAttribute("commPortName", serialService.getSelectedCommPort().getSystemPortName());
        // The page always opens with the success flag off; only a write sets it to true.
        model.addAttribute(SUCCESS, false);
        return "labelling";
    }

    @PostMapping(value = "/labelling/rampDefinition/saveRampUpTimeCurve0", params = "operation=READ")
    public String readRampUpTimeCurve0(@ModelAttribute("formData1") MpRampTimeFormData formData, BindingResult result, Model model) {
        return readNumber(formData, result, model, LABELLING_RAMP_UP_TIME_CURVE_0, "fragments/labelling/fragments :: rampUpTimeCurve0");
    }

    /**
     * Reads one floating point parameter and stores it in the form, which the returned fragment
     * then shows. It accepts any MpDoubleFormData, so each FLOAT endpoint only supplies its
     * variable code and fragment name. Unlike writeNumber, it does not set the success flag.
     */
    public String readNumber(MpDoubleFormData formData, BindingResult result, Model model, byte variable, String fragment) {
        // Binding errors skip the device call entirely. The fragment is still returned, so the
        // view can show those errors.
        if (result.getErrorCount() == 0) {
            MpReadPlotDto dto = new MpReadPlotDto();
            dto.setId(serialService.getSelectedId());
            dto.setVariable(variable);
            dto.setNumberType(MpNumberType.FLOAT);
            try {
                // The reply comes back as an MpPlotDto; anything the call throws, such as a
                // timeout, is handled by the catch below.
                MpPlotDto plotDto = serialService.read(serialService.getSelectedCommPort(), dto);
                // Any op other than ERROR is taken as a value reply, e.g. a value of "0.25" sets
                // the form to 0.25. A non-numeric value makes parseDouble throw
                // NumberFormatException, which lands in the catch and is reported as an exception,
                // not as an error code.
                if (plotDto.getOp() != MpOperation.ERROR) {
                    formData.setValue(Double.parseDouble(plotDto.getVal()));
                } else if (result.getErrorCount() == 0) {
                    result.addError(new ObjectError("obj", ERROR_CODE + MpPlotUtils.getErrorCode(plotDto)));
                }
            } catch (Exception e) {
                // Every failure, parse failures included, is logged with its stack trace and then
                // reported to the view rather than rethrown, so the request itself still completes
                // normally and returns the fragment.
                logger.error(e.getLocalizedMessage(), e);
                if (result.getErrorCount() == 0) {
                    result.addError(new ObjectError("obj", EXCEPTION + e.getLocalizedMessage()));
                }
                // StringUtils.contains yields false for a null message, so an exception without a
                // message sets the flag to false instead of failing a second time.
                model.addAttribute(TIMEOUT, StringUtils.contains(e.getMessage(), TIMEOUT));
            }
        }
        return fragment;
    }

    @PostMapping(value = "/labelling/rampDefinition/saveRampUpTimeCurve0", params = "operation=WRITE")
    public String writeRampUpTimeCurve0(@ModelAttribute("formData1") @Valid MpRampTimeFormData formData, BindingResult result, Model model) {
        return writeNumber(formData, result, model, LABELLING_RAMP_UP_TIME_CURVE_0, "fragments/labelling/fragments :: rampUpTimeCurve0");
    }

    /**
     * Writes one floating point parameter from the form to the device, typed as FLOAT, and records
     * whether the device accepted it. Errors and timeouts are reported the same way as in
     * readNumber.
     */
    public String writeNumber(MpDoubleFormData formData, BindingResult result, Model model, byte variable, String fragment) {
        if (result.getErrorCount() == 0) {
            MpWritePlotDto dto = new MpWritePlotDto();
            dto.setId(serialService.getSelectedId());
            dto.setVariable(variable);
            // The value travels as its Java text form, e.g. 1.5 is sent as "1.5".
            dto.setVal(String.valueOf(formData.getValue()));
            dto.setNumberType(MpNumberType.FLOAT);
            try {
                MpPlotDto plotDto = serialService.write(serialService.getSelectedCommPort(), dto);
                // A reply counts as accepted only when MpPlotUtils.isAck says so. Any other reply
                // becomes an error code message, and the error count check keeps a single error.
                if (!MpPlotUtils.isAck(plotDto) && result.getErrorCount() == 0) {
                    result.addError(new ObjectError("obj", ERROR_CODE + MpPlotUtils.getErrorCode(plotDto)));
                }
            } catch (Exception e) {
                logger.error(e.getLocalizedMessage(), e);
                if (result.getErrorCount() == 0) {
                    result.addError(new ObjectError("obj", EXCEPTION + e.getLocalizedMessage()));
                }
                model.addAttribute(TIMEOUT, StringUtils.contains(e.getMessage(), TIMEOUT));
            }
        }
        // Success means no error of any kind, so binding or validation errors, a rejected write
        // and a thrown exception all show as false.
        model.addAttribute(SUCCESS, result.getErrorCount() == 0);
        return fragment;
    }

    /**
     * The three ramp up curves, 0 to 2, bind formData1 to formData3 and differ only in variable
     * code and fragment name.
     */
    @PostMapping(value = "/labelling/rampDefinition/saveRampUpTimeCurve1", params = "operation=READ")
    public String readRampUpTimeCurve1(@ModelAttribute("formData2") MpRampTimeFormData formData, BindingResult result, Model model) {
        return readNumber(formData, result, model, LABELLING_RAMP_UP_TIME_CURVE_1, "fragments/labelling/fragments :: rampUpTimeCurve1");
    }

    @PostMapping(value = "/labelling/rampDefinition/saveRampUpTimeCurve1", params = "operation=WRITE")
    public String writeRampUpTimeCurve1(@ModelAttribute("formData2") @Valid MpRampTimeFormData formData, BindingResult result, Model model) {
        return writeNumber(formData, result, model, LABELLING_RAMP_UP_TIME_CURVE_1, "fragments/labelling/fragments :: rampUpTimeCurve1");
    }

    @PostMapping(value = "/labelling/rampDefinition/saveRampUpTimeCurve2", params = "operation=READ")
    public String readRampUpTimeCurve2(@ModelAttribute("formData3") MpRampTimeFormData formData, BindingResult result, Model model) {
        return readNumber(formData, result, model, LABELLING_RAMP_UP_TIME_CURVE_2, "fragments/labelling/fragments :: rampUpTimeCurve2");
    }

    @PostMapping(value = "/labelling/rampDefinition/saveRampUpTimeCurve2", params = "operation=WRITE")
    public String writeRampUpTimeCurve2(@ModelAttribute("formData3") @Valid MpRampTimeFormData formData, BindingResult result, Model model) {
        return writeNumber(formData, result, model, LABELLING_RAMP_UP_TIME_CURVE_2, "fragments/labelling/fragments :: rampUpTimeCurve2");
    }

    /**
     * The ramp down curves follow the same pattern with formData4 to formData6 and their own
     * variable codes.
     */
    @PostMapping(value = "/labelling/rampDefinition/saveRampDownTimeCurve0", params = "operation=READ")
    public String readRampDownTimeCurve0(@ModelAttribute("formData4") MpRampTimeFormData formData, BindingResult result, Model model) {
        return readNumber(formData, result, model, LABELLING_RAMP_DOWN_TIME_CURVE_0, "fragments/labelling/fragments :: rampDownTimeCurve0");
    }

    @PostMapping(value = "/labelling/rampDefinition/saveRampDownTimeCurve0", params = "operation=WRITE")
    public String writeRampDownTimeCurve0(@ModelAttribute("formData4") @Valid MpRampTimeFormData formData, BindingResult result, Model model) {
        return writeNumber(formData, result, model, LABELLING_RAMP_DOWN_TIME_CURVE_0, "fragments/labelling/fragments :: rampDownTimeCurve0");
    }

    @PostMapping(value = "/labelling/rampDefinition/saveRampDownTimeCurve1", params = "operation=READ")
    public String readRampDownTimeCurve1(@ModelAttribute("formData5") MpRampTimeFormData formData, BindingResult result, Model model) {
        return readNumber(formData, result, model, LABELLING_RAMP_DOWN_TIME_CURVE_1, "fragments/labelling/fragments :: rampDownTimeCurve1");
    }

    @PostMapping(value = "/labelling/rampDefinition/saveRampDownTimeCurve1", params = "operation=WRITE")
    public String writeRampDownTimeCurve1(@ModelAttribute("formData5") @Valid MpRampTimeFormData formData, BindingResult result, Model model) {
        return writeNumber(formData, result, model, LABELLING_RAMP_DOWN_TIME_CURVE_1, "fragments/labelling/fragments :: rampDownTimeCurve1");
    }

    @PostMapping(value = "/labelling/rampDefinition/saveRampDownTimeCurve2", params = "operation=READ")
    public String readRampDownTimeCurve2(@ModelAttribute("formData6") MpRampTimeFormData formData, BindingResult result, Model model) {
        return readNumber(formData, result, model, LABELLING_RAMP_DOWN_TIME_CURVE_2, "fragments/labelling/fragments :: rampDownTimeCurve2");
    }

    @PostMapping(value = "/labelling/rampDefinition/saveRampDownTimeCurve2", params = "operation=WRITE")
    public String writeRampDownTimeCurve2(@ModelAttribute("formData6") @Valid MpRampTimeFormData formData, BindingResult result, Model model) {
        return writeNumber(formData, result, model, LABELLING_RAMP_DOWN_TIME_CURVE_2, "fragments/labelling/fragments :: rampDownTimeCurve2");
    }

    /**
     * The speed filter reuses the ramp time form type, so its write is checked against the same
     * constraints as the ramp curves.
     */
    @PostMapping(value = "/labelling/rampDefinition/saveSpeedFilter", params = "operation=READ")
    public String readSpeedFilter(@ModelAttribute("formData7") MpRampTimeFormData formData, BindingResult result, Model model) {
        return readNumber(formData, result, model, LABELLING_SPEED_FILTER, "fragments/labelling/fragments :: speedFilter");
    }

    @PostMapping(value = "/labelling/rampDefinition/saveSpeedFilter", params = "operation=WRITE")
    public String writeSpeedFilter(@ModelAttribute("formData7") @Valid MpRampTimeFormData formData, BindingResult result, Model model) {
        return writeNumber(formData, result, model, LABELLING_SPEED_FILTER, "fragments/labelling/fragments :: speedFilter");
    }

    /**
     * Pulse unit fix has its own form type, so its write is validated against that type's
     * constraints before anything is sent.
     */
    @PostMapping(value = "/labelling/rampDefinition/savePulseUnitFix", params = "operation=READ")
    public String readPulseUnitFix(@ModelAttribute("formData8") MpPulseUnitFixFormData formData, BindingResult result, Model model) {
        return readNumber(formData, result, model, LABELLING_PULSE_UNIT_FIX, "fragments/labelling/fragments :: pulseUnitFix");
    }

    @PostMapping(value = "/labelling/rampDefinition/savePulseUnitFix", params = "operation=WRITE")
    public String writePulseUnitFix(@ModelAttribute("formData8") @Valid MpPulseUnitFixFormData formData, BindingResult result, Model model) {
        return writeNumber(formData, result, model, LABELLING_PULSE_UNIT_FIX, "fragments/labelling/fragments :: pulseUnitFix");
    }

    /**
     * Encoder fix follows the same FLOAT read and validated write pattern, with formData9.
     */
    @PostMapping(value = "/labelling/rampDefinition/saveEncoderFix", params = "operation=READ")
    public String readEncoderFix(@ModelAttribute("formData9") MpEncoderFixFormData formData, BindingResult result, Model model) {
        return readNumber(formData, result, model, LABELLING_ENCODER_FIX, "fragments/labelling/fragments :: encoderFix");
    }

    @PostMapping(value = "/labelling/rampDefinition/saveEncoderFix", params = "operation=WRITE")
    public String writeEncoderFix(@ModelAttribute("formData9") @Valid MpEncoderFixFormData formData, BindingResult result, Model model) {
        return writeNumber(formData, result, model, LABELLING_ENCODER_FIX, "fragments/labelling/fragments :: encoderFix");
    }

    /**
     * Repeats the readNumber steps inline, but reads the variable as INT and parses it with
     * Integer.parseInt, because this form holds an integer. A reply of "1024" sets 1024, while a
     * reply with a decimal point throws NumberFormatException and is reported as an exception.
     */
    @PostMapping(value = "/labelling/motorConfig/savePulsesRevolutionEncoder1", params = "operation=READ")
    public String readPulsesRevolutionEncoder1(@ModelAttribute("formData10") MpPulsesRevolutionFormData formData, BindingResult result, Model model) {
        if (result.getErrorCount() == 0) {
            MpReadPlotDto dto = new MpReadPlotDto();
            dto.setId(serialService.getSelectedId());
            dto.setVariable(LABELLING_PULSES_REVOLUTION_ENCODER_1);
            dto.setNumberType(MpNumberType.INT);
            try {
                MpPlotDto plotDto = serialService.read(serialService.getSelectedCommPort(), dto);
                if (plotDto.getOp() != MpOperation.ERROR) {
                    formData.setValue(Integer.parseInt(plotDto.getVal()));
                } else if (result.getErrorCount() == 0) {
                    result.addError(new ObjectError("obj", ERROR_CODE + MpPlotUtils.getErrorCode(plotDto)));
                }
            } catch (Exception e) {
                logger.error(e.getLocalizedMessage(), e);
                if (result.getErrorCount() == 0) {
                    result.addError(new ObjectError("obj", EXCEPTION + e.getLocalizedMessage()));
                }
                model.addAttribute(TIMEOUT, StringUtils.contains(e.getMessage(), TIMEOUT));
            }
        }
        return "fragments/labelling/fragments :: pulsesRevolutionEncoder1";
    }

    /**
     * Validated write of the same variable as INT. The error, timeout and success rules match
     * writeNumber.
     */
    @PostMapping(value = "/labelling/motorConfig/savePulsesRevolutionEncoder1", params = "operation=WRITE")
    public String writePulsesRevolutionEncoder1(@ModelAttribute("formData10") @Valid MpPulsesRevolutionFormData formData, BindingResult result, Model model) {
        if (result.getErrorCount() == 0) {
            MpWritePlotDto dto = new MpWritePlotDto();
            dto.setId(serialService.getSelectedId());
            dto.setVariable(LABELLING_PULSES_REVOLUTION_ENCODER_1);
            // The integer goes out as plain decimal text, e.g. 1024 is sent as "1024".
            dto.setVal(String.valueOf(formData.getValue()));
            dto.setNumberType(MpNumberType.INT);
            try {
                MpPlotDto plotDto = serialService.write(serialService.getSelectedCommPort(), dto);
                if (!MpPlotUtils.isAck(plotDto) && result.getErrorCount() == 0) {
                    result.addError(new ObjectError("obj", ERROR_CODE + MpPlotUtils.getErrorCode(plotDto)));
                }
            } catch (Exception e) {
                logger.error(e.getLocalizedMessage(), e);
                if (result.getErrorCount() == 0) {
                    result.addError(new ObjectError("obj", EXCEPTION + e.getLocalizedMessage()));
                }
                model.addAttribute(TIMEOUT, StringUtils.contains(e.getMessage(), TIMEOUT));
            }
        }
        model.addAttribute(SUCCESS, result.getErrorCount() == 0);
        return "fragments/labelling/fragments :: pulsesRevolutionEncoder1";
    }

    /**
     * Status is a coded choice, so it goes through the enum helpers, which exchange INT codes with
     * the device.
     */
    @PostMapping(value = "/labelling/movement/saveStatus", params = "operation=READ")
    public String readStatus(@ModelAttribute("formData11") MpLabellingStatusFormData formData, BindingResult result, Model model) {
        return readEnum(formData, result, model, LABELLING_STATUS, "fragments/labelling/fragments :: status");
    }

    /**
     * Reads an INT code from the device and lets the form turn it into its selected value through
     * setValueFromCode. Each enum endpoint supplies only its variable code and fragment name.
     * Errors and timeouts are handled as in readNumber, and no success flag is set.
     */
    public String readEnum(MpIntEnumFormData formData, BindingResult result, Model model, byte variable, String fragment) {
        if (result.getErrorCount() == 0) {
            MpReadPlotDto dto = new MpReadPlotDto();
            dto.setId(serialService.getSelectedId());
            dto.setVariable(variable);
            dto.setNumberType(MpNumberType.INT);
            try {
                MpPlotDto plotDto = serialService.read(serialService.getSelectedCommPort(), dto);
                if (plotDto.getOp() != MpOperation.ERROR) {
                    // A non-integer reply throws here and is reported through the catch as an
                    // exception.
                    formData.setValueFromCode(Integer.parseInt(plotDto.getVal()));
                } else if (result.getErrorCount() == 0) {
                    result.addError(new ObjectError("obj", ERROR_CODE + MpPlotUtils.getErrorCode(plotDto)));
                }
            } catch (Exception e) {
                logger.error(e.getLocalizedMessage(), e);
                if (result.getErrorCount() == 0) {
                    result.addError(new ObjectError("obj", EXCEPTION + e.getLocalizedMessage()));
                }
                model.addAttribute(TIMEOUT, StringUtils.contains(e.getMessage(), TIMEOUT));
            }
        }
        return fragment;
    }

    @PostMapping(value = "/labelling/movement/saveStatus", params = "operation=WRITE")
    public String writeStatus(@ModelAttribute("formData11") MpLabellingStatusFormData formData, BindingResult result, Model model) {
        return writeEnum(formData, result, model, LABELLING_STATUS, "fragments/labelling/fragments :: status");
    }

    /**
     * Inverse of readEnum: the form's selected value is turned back into its INT code with
     * getCodeFromValue and sent as decimal text. The outcome is reported in the same way as
     * writeNumber.
     */
    public String writeEnum(MpIntEnumFormData formData, BindingResult result, Model model, byte variable, String fragment) {
        if (result.getErrorCount() == 0) {
            MpWritePlotDto dto = new MpWritePlotDto();
            dto.setId(serialService.getSelectedId());
            dto.setVariable(variable);
            dto.setVal(String.valueOf(formData.getCodeFromValue()));
            dto.setNumberType(MpNumberType.INT);
            try {
                MpPlotDto plotDto = serialService.write(serialService.getSelectedCommPort(), dto);
                // Same acknowledgement rule as in writeNumber, again keeping at most one error.
                if (!MpPlotUtils.isAck(plotDto) && result.getErrorCount() == 0) {
                    result.addError(new ObjectError("obj", ERROR_CODE + MpPlotUtils.getErrorCode(plotDto)));
                }
            } catch (Exception e) {
                logger.error(e.getLocalizedMessage(), e);
                if (result.getErrorCount() == 0) {
                    result.addError(new ObjectError("obj", EXCEPTION + e.getLocalizedMessage()));
                }
                model.addAttribute(TIMEOUT, StringUtils.contains(e.getMessage(), TIMEOUT));
            }
        }
        model.addAttribute(SUCCESS, result.getErrorCount() == 0);
        return fragment;
    }

    /**
     * Manual and auto cycle share MpLabellingCycleFormData but bind separate attributes,
     * formData12 and formData13, and address different variables.
     */
    @PostMapping(value = "/labelling/movement/saveManualCycle", params = "operation=READ")
    public String readManualCycle(@ModelAttribute("formData12") MpLabellingCycleFormData formData, BindingResult result, Model model) {
        return readEnum(formData, result, model, LABELLING_MANUAL_CYCLE, "fragments/labelling/fragments :: manualCycle");
    }

    @PostMapping(value = "/labelling/movement/saveManualCycle", params = "operation=WRITE")
    public String writeManualCycle(@ModelAttribute("formData12") MpLabellingCycleFormData formData, BindingResult result, Model model) {
        return writeEnum(formData, result, model, LABELLING_MANUAL_CYCLE, "fragments/labelling/fragments :: manualCycle");
    }

    @PostMapping(value = "/labelling/movement/saveAutoCycle", params = "operation=READ")
    public String readAutoCycle(@ModelAttribute("formData13") MpLabellingCycleFormData formData, BindingResult result, Model model) {
        return readEnum(formData, result, model, LABELLING_AUTO_CYCLE, "fragments/labelling/fragments :: autoCycle");
    }

    @PostMapping(value = "/labelling/movement/saveAutoCycle", params = "operation=WRITE")
    public String writeAutoCycle(@ModelAttribute("formData13") MpLabellingCycleFormData formData, BindingResult result, Model model) {
        return writeEnum(formData, result, model, LABELLING_AUTO_CYCLE, "fragments/labelling/fragments :: autoCycle");
    }

    /**
     * Mono or multi mode is another coded choice handled by the enum helpers, bound as formData14.
     */
    @PostMapping(value = "/labelling/movement/saveMonoMultiMode", params = "operation=READ")
    public String readMonoMultiMode(@ModelAttribute("formData14") MpLabellingMonoMultiModeFormData formData, BindingResult result, Model model) {
        return readEnum(formData, result, model, LABELLING_MONO_MULTI_MODE, "fragments/labelling/fragments :: monoMultiMode");
    }

    @PostMapping(value = "/labelling/movement/saveMonoMultiMode", params = "operation=WRITE")
    public String writeMonoMultiMode(@ModelAttribute("formData14") MpLabellingMonoMultiModeFormData formData, BindingResult result, Model model) {
        return writeEnum(formData, result, model, LABELLING_MONO_MULTI_MODE, "fragments/labelling/fragments :: monoMultiMode");
    }

    /**
     * Curve type is also exchanged as an INT code through the form's code mapping, bound as
     * formData15.
     */
    @PostMapping(value = "/labelling/movement/saveCurveType", params = "operation=READ")
    public String readCurveType(@ModelAttribute("formData15") MpLabellingCurveTypeFormData formData, BindingResult result, Model model) {
        return readEnum(formData, result, model, LABELLING_CURVE_TYPE, "fragments/labelling/fragments :: curveType");
    }

    @PostMapping(value = "/labelling/movement/saveCurveType", params = "operation=WRITE")
    public String writeCurveType(@ModelAttribute("formData15") MpLabellingCurveTypeFormData formData, BindingResult result, Model model) {
        return writeEnum(formData, result, model, LABELLING_CURVE_TYPE, "fragments/labelling/fragments :: curveType");
    }

    /**
     * Direction likewise goes through readEnum and writeEnum, bound as formData16.
     */
    @PostMapping(value = "/labelling/movement/saveDirection", params = "operation=READ")
    public String readDirection(@ModelAttribute("formData16") MpLabellingDirectionFormData formData, BindingResult result, Model model) {
        return readEnum(formData, result, model, LABELLING_DIRECTION, "fragments/labelling/fragments :: direction");
    }

    @PostMapping(value = "/labelling/movement/saveDirection", params = "operation=WRITE")
    public String writeDirection(@ModelAttribute("formData16") MpLabellingDirectionFormData formData, BindingResult result, Model model) {
        return writeEnum(formData, result, model, LABELLING_DIRECTION, "fragments/labelling/fragments :: direction");
    }

    /**
     * Start delay, stop delay, product length and label filter all use MpLabellingDelayFormData
     * with the FLOAT helpers, each under its own formDataN and variable code.
     */
    @PostMapping(value = "/labelling/movement/saveStartDelay", params = "operation=READ")
    public String readStartDelay(@ModelAttribute("formData17") MpLabellingDelayFormData formData, BindingResult result, Model model) {
        return readNumber(formData, result, model, LABELLING_START_DELAY, "fragments/labelling/fragments :: startDelay");
    }

    @PostMapping(value = "/labelling/movement/saveStartDelay", params = "operation=WRITE")
    public String writeStartDelay(@ModelAttribute("formData17") MpLabellingDelayFormData formData, BindingResult result, Model model) {
        return writeNumber(formData, result, model, LABELLING_START_DELAY, "fragments/labelling/fragments :: startDelay");
    }

    /**
     * Stop delay binds formData18, a second instance of the delay form, so its value stays apart
     * from the start delay's.
     */
    @PostMapping(value = "/labelling/movement/saveStopDelay", params = "operation=READ")
    public String readStopDelay(@ModelAttribute("formData18") MpLabellingDelayFormData formData, BindingResult result, Model model) {
        return readNumber(formData, result, model, LABELLING_STOP_DELAY, "fragments/labelling/fragments :: stopDelay");
    }

    @PostMapping(value = "/labelling/movement/saveStopDelay", params = "operation=WRITE")
    public String writeStopDelay(@ModelAttribute("formData18") MpLabellingDelayFormData formData, BindingResult result, Model model) {
        return writeNumber(formData, result, model, LABELLING_STOP_DELAY, "fragments/labelling/fragments :: stopDelay");
    }

    /**
     * Belt speed has its own form type but takes the same FLOAT read and unvalidated write path.
     */
    @PostMapping(value = "/labelling/movement/saveBeltSpeed", params = "operation=READ")
    public String readBeltSpeed(@ModelAttribute("formData19") MpBeltSpeedFormData formData, BindingResult result, Model model) {
        return readNumber(formData, result, model, LABELLING_BELT_SPEED, "fragments/labelling/fragments :: beltSpeed");
    }

    @PostMapping(value = "/labelling/movement/saveBeltSpeed", params = "operation=WRITE")
    public String writeBeltSpeed(@ModelAttribute("formData19") MpBeltSpeedFormData formData, BindingResult result, Model model) {
        return writeNumber(formData, result, model, LABELLING_BELT_SPEED, "fragments/labelling/fragments :: beltSpeed");
    }

    /**
     * Sync mode is a coded choice, read and written as INT through the enum helpers.
     */
    @PostMapping(value = "/labelling/movement/saveSyncMode", params = "operation=READ")
    public String readSyncMode(@ModelAttribute("formData20") MpLabellingSyncModeFormData formData, BindingResult result, Model model) {
        return readEnum(formData, result, model, LABELLING_SYNC_MODE, "fragments/labelling/fragments :: syncMode");
    }

    @PostMapping(value = "/labelling/movement/saveSyncMode", params = "operation=WRITE")
    public String writeSyncMode(@ModelAttribute("formData20") MpLabellingSyncModeFormData formData, BindingResult result, Model model) {
        return writeEnum(formData, result, model, LABELLING_SYNC_MODE, "fragments/labelling/fragments :: syncMode");
    }

    /**
     * Product length reuses the delay form type under formData21, so it shares that type's binding
     * rules.
     */
    @PostMapping(value = "/labelling/movement/saveProductLength", params = "operation=READ")
    public String readProductLength(@ModelAttribute("formData21") MpLabellingDelayFormData formData, BindingResult result, Model model) {
        return readNumber(formData, result, model, LABELLING_PRODUCT_LENGTH, "fragments/labelling/fragments :: productLength");
    }

    @PostMapping(value = "/labelling/movement/saveProductLength", params = "operation=WRITE")
    public String writeProductLength(@ModelAttribute("formData21") MpLabellingDelayFormData formData, BindingResult result, Model model) {
        return writeNumber(formData, result, model, LABELLING_PRODUCT_LENGTH, "fragments/labelling/fragments :: productLength");
    }

    /**
     * Label filter is likewise a FLOAT value bound through the delay form type, as formData22.
     */
    @PostMapping(value = "/labelling/movement/saveLabelFilter", params = "operation=READ")
    public String readLabelFilter(@ModelAttribute("formData22") MpLabellingDelayFormData formData, BindingResult result, Model model) {
        return readNumber(formData, result, model, LABELLING_LABEL_FILTER, "fragments/labelling/fragments :: labelFilter");
    }

    @PostMapping(value = "/labelling/movement/saveLabelFilter", params = "operation=WRITE")
    public String writeLabelFilter(@ModelAttribute("formData22") MpLabellingDelayFormData formData, BindingResult result, Model model) {
        return writeNumber(formData, result, model, LABELLING_LABEL_FILTER, "fragments/labelling/fragments :: labelFilter");
    }

    /**
     * Label number is handled as an enum, not a plain integer, so the device code passes through
     * the form's code mapping in both directions. It uses formData23, the attribute the page
     * handler's BindingResult belongs to.
     */
    @PostMapping(value = "/labelling/movement/saveLabelNumber", params = "operation=READ")
    public String readLabelNumber(@ModelAttribute("formData23") MpLabelNumberFormData formData, BindingResult result, Model model) {
        return readEnum(formData, result, model, LABELLING_LABEL_NUMBER, "fragments/labelling/fragments :: labelNumber");
    }

    @PostMapping(value = "/labelling/movement/saveLabelNumber", params = "operation=WRITE")
    public String writeLabelNumber(@ModelAttribute("formData23") MpLabelNumberFormData formData, BindingResult result, Model model) {
        return writeEnum(formData, result, model, LABELLING_LABEL_NUMBER, "fragments/labelling/fragments :: labelNumber");
    }
}
