/*
 * Serves the pulse/direction settings page and its POST endpoints, which read or write four
 * settings on the device selected in MpSerialService. Micro-steps use an inline INT read/write.
 * Input type and use-encoder both go through readEnum and writeEnum, which take the variable id
 * and fragment name and convert between the device's integer code and the form's value. Motor
 * current delegates to static helpers on MpSerialController, passing this page's fragment name.
 * Each POST handler returns one template fragment of fragments/pulseDir/fragments and reports
 * problems as a single global error in the BindingResult.
 */
package com.allatra.java.automationsystem.controller;

import static com.allatra.java.automationsystem.constants.MpPlotConstants.PULSE_DIR_INPUT_TYPE_OP;
import static com.allatra.java.automationsystem.constants.MpPlotConstants.PULSE_DIR_MICRO_STEPS_OP;
import static com.allatra.java.automationsystem.constants.MpPlotConstants.PULSE_DIR_USE_ENCODER_OP;

import com.allatra.java.automationsystem.dto.MpPlotDto;
import com.allatra.java.automationsystem.dto.MpReadPlotDto;
import com.allatra.java.automationsystem.dto.MpWritePlotDto;
import com.allatra.java.automationsystem.enumeration.MpNumberType;
import com.allatra.java.automationsystem.enumeration.MpOperation;
import com.allatra.java.automationsystem.formdata.MpIntEnumFormData;
import com.allatra.java.automationsystem.formdata.MpMicroStepsFormData;
import com.allatra.java.automationsystem.formdata.MpMotorCurrentFormData;
import com.allatra.java.automationsystem.formdata.MpPulseDirInputTypeFormData;
import com.allatra.java.automationsystem.formdata.MpPulseDirUseEncoderFormData;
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

@Controller
public class MpPulseDirController {
    /**
     * Constants mirror the motor controller: model keys, error-message prefixes, and "template ::
     * fragment" view names, one per section of the pulse/direction page.
     */
    private static final String TIMEOUT = "timeout";
    private static final String SUCCESS = "success";
    private static final String EXCEPTION = "Exception: ";
    private static final String ERROR_CODE = "Error code ";
    private static final String FRAGMENTS_PULSE_DIR_MICRO_STEPS = "fragments/pulseDir/fragments :: microSteps";
    private static final String FRAGMENTS_PULSE_DIR_INPUT_TYPE = "fragments/pulseDir/fragments :: inputType";
    private static final String FRAGMENTS_PULSE_DIR_USE_ENCODER = "fragments/pulseDir/fragments :: useEncoder";
    /**
     * Passed to MpSerialController's static motor-current helpers so they render this page's
     * fragment instead of their own.
     */
    public static final String FRAGMENTS_PULSE_DIR_FRAGMENTS_MOTOR_CURRENT = "fragments/pulseDir/fragments :: motorCurrent";

    private static final Logger logger = LoggerFactory.getLogger(MpPulseDirController.class);
    /**
     * Shared service that holds the selected port and device id used by every handler and helper
     * here.
     */
    @Autowired
    private MpSerialService serialService;

    /**
     * Binds four empty form objects so each section of the page has its own formData1 to formData4
     * attribute; the POST handlers use the same names so a returned fragment finds its form.
     */
    @GetMapping("/pulseDir")
    public String pulseDir(@ModelAttribute("formData1") MpMicroStepsFormData formData1, @ModelAttribute("formData2") MpPulseDirInputTypeFormData formData2, @ModelAttribute("formData3") MpPulseDirUseEncoderFormData formData3, @ModelAttribute("formData4") MpMotorCurrentFormData formData4, BindingResult result, Model model) {
        // Redirects to the start page when no port is selected, since the port-name lookups below
        // need a port.
        if (serialService.getSelectedCommPort() == null) {
            return "redirect:/";
        }
        model.addAttribute("commPortDesc", serialService.getSelectedCommPort().getDescriptivePortName());
        model.addAttribute("commPortName", serialService.getSelectedCommPort().getSystemPortName());
        // Starts with success false so no section shows a success message on first load.
        model.addAttribute(SUCCESS, false);
        return "pulseDir";
    }

    @PostMapping(value = "/pulseDir/main/saveMicroSteps", params = "operation=READ")
    public String pulseDirReadMicroSteps(@ModelAttribute("formData1") MpMicroStepsFormData formData, BindingResult result, Model model) {
        if (result.getErrorCount() == 0) {
            MpReadPlotDto dto = new MpReadPlotDto();
            dto.setId(serialService.getSelectedId());
            dto.setVariable(PULSE_DIR_MICRO_STEPS_OP);
            dto.setNumberType(MpNumberType.INT);
            try {
                MpPlotDto plotDto = serialService.read(serialService.getSelectedCommPort(), dto);
                // A non-ERROR reply's value is parsed as an int; a parse failure is caught below
                // and shown as an "Exception: " message.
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
                // Flag is true only when the exception message contains "timeout"; a null message
                // gives false.
                model.addAttribute(TIMEOUT, StringUtils.contains(e.getMessage(), TIMEOUT));
            }
        }
        return FRAGMENTS_PULSE_DIR_MICRO_STEPS;
    }

    @PostMapping(value = "/pulseDir/main/saveMicroSteps", params = "operation=WRITE")
    public String pulseDirWriteMicroSteps(@ModelAttribute("formData1") @Valid MpMicroStepsFormData formData, BindingResult result, Model model) {
        if (result.getErrorCount() == 0) {
            MpWritePlotDto dto = new MpWritePlotDto();
            dto.setId(serialService.getSelectedId());
            dto.setVariable(PULSE_DIR_MICRO_STEPS_OP);
            dto.setVal(String.valueOf(formData.getValue()));
            dto.setNumberType(MpNumberType.INT);
            try {
                // The micro-step count is sent as INT text; the reply must be an acknowledgement
                // or its error code is reported.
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
        // Success is true only when validation passed, the write did not throw and the device
        // acknowledged it.
        model.addAttribute(SUCCESS, result.getErrorCount() == 0);
        return FRAGMENTS_PULSE_DIR_MICRO_STEPS;
    }

    /**
     * Both input-type handlers delegate to the shared enum helpers with this setting's variable id
     * and fragment.
     */
    @PostMapping(value = "/pulseDir/main/saveInputType", params = "operation=READ")
    public String pulseDirReadInputType(@ModelAttribute("formData2") MpPulseDirInputTypeFormData formData, BindingResult result, Model model) {
        return readEnum(formData, result, model, PULSE_DIR_INPUT_TYPE_OP, FRAGMENTS_PULSE_DIR_INPUT_TYPE);
    }

    @PostMapping(value = "/pulseDir/main/saveInputType", params = "operation=WRITE")
    public String pulseDirWriteInputType(@ModelAttribute("formData2") @Valid MpPulseDirInputTypeFormData formData, BindingResult result, Model model) {
        return writeEnum(formData, result, model, PULSE_DIR_INPUT_TYPE_OP, FRAGMENTS_PULSE_DIR_INPUT_TYPE);
    }

    /**
     * Use-encoder handlers reuse the same enum helpers, differing only in variable id and fragment
     * name.
     */
    @PostMapping(value = "/pulseDir/main/saveUseEncoder", params = "operation=READ")
    public String pulseDirReadUseEncoder(@ModelAttribute("formData3") MpPulseDirUseEncoderFormData formData, BindingResult result, Model model) {
        return readEnum(formData, result, model, PULSE_DIR_USE_ENCODER_OP, FRAGMENTS_PULSE_DIR_USE_ENCODER);
    }

    @PostMapping(value = "/pulseDir/main/saveUseEncoder", params = "operation=WRITE")
    public String pulseDirWriteUseEncoder(@ModelAttribute("formData3") @Valid MpPulseDirUseEncoderFormData formData, BindingResult result, Model model) {
        return writeEnum(formData, result, model, PULSE_DIR_USE_ENCODER_OP, FRAGMENTS_PULSE_DIR_USE_ENCODER);
    }

    /**
     * Shared READ logic for enum-like settings: the reply value is parsed as an int and given to
     * setValueFromCode, so the form stores its own value for that device code; ERROR replies and
     * exceptions become one global error, and "success" is not set.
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
                    // Both a non-numeric reply and any exception thrown by setValueFromCode reach
                    // the catch below and are reported as "Exception: " messages.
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

    /**
     * Shared WRITE logic for enum-like settings: getCodeFromValue turns the validated form value
     * into the integer code sent as INT text, and "success" reports whether the device
     * acknowledged it.
     */
    public String writeEnum(MpIntEnumFormData formData, BindingResult result, Model model, byte variable, String fragment) {
        if (result.getErrorCount() == 0) {
            MpWritePlotDto dto = new MpWritePlotDto();
            dto.setId(serialService.getSelectedId());
            dto.setVariable(variable);
            // The code is taken from the form only after validation passed, because an error
            // recorded earlier skips this whole block.
            dto.setVal(String.valueOf(formData.getCodeFromValue()));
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
        // Set on every path, so the fragment always receives a success flag, false when
        // validation, the write or the acknowledgement failed.
        model.addAttribute(SUCCESS, result.getErrorCount() == 0);
        return fragment;
    }

    /**
     * Motor-current reads reuse MpSerialController's static helper with this controller's serial
     * service and fragment, so the logic is shared while this page's section is rendered.
     */
    @PostMapping(value = "/pulseDir/main/saveMotorCurrent", params = "operation=READ")
    public String ioReadMotorCurrent(@ModelAttribute("formData4") MpMotorCurrentFormData formData, BindingResult result, Model model) {
        return MpSerialController.ioReadMotorCurrentStatic(formData, result, model, serialService, FRAGMENTS_PULSE_DIR_FRAGMENTS_MOTOR_CURRENT);
    }

    @PostMapping(value = "/pulseDir/main/saveMotorCurrent", params = "operation=WRITE")
    public String ioWriteMotorCurrent(@ModelAttribute("formData4") @Valid MpMotorCurrentFormData formData, BindingResult result, Model model) {
        return MpSerialController.ioWriteMotorCurrentStatic(formData, result, model, serialService, FRAGMENTS_PULSE_DIR_FRAGMENTS_MOTOR_CURRENT);
    }
}
