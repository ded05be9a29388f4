/*
 * Serves the advanced settings page and eight POST handlers that read or write four device
 * variables over the serial link: the hardware and firmware serial numbers and the KPC and KIC
 * values. Each handler builds a read or write plot DTO from the device id selected in
 * MpSerialService, the variable's op code and its number type, then sends it on the service's
 * selected port. The handler then copies the reply value into the form or records a single error
 * in the BindingResult. Exceptions are logged, shown as form errors and checked for a timeout
 * message. Each POST returns only the template fragment for its own form, and write handlers also
 * add a success flag.
 */
package com.allatra.java.automationsystem.controller;

import static com.allatra.java.automationsystem.constants.MpPlotConstants.ADVANCED_FIRMWARE_SERIAL_NUMBER_OP;
import static com.allatra.java.automationsystem.constants.MpPlotConstants.ADVANCED_HARDWARE_SERIAL_NUMBER_OP;
import static com.allatra.java.automationsystem.constants.MpPlotConstants.ADVANCED_KIC_OP;
import static com.allatra.java.automationsystem.constants.MpPlotConstants.ADVANCED_KPC_OP;

import com.allatra.java.automationsystem.dto.MpPlotDto;
import com.allatra.java.automationsystem.dto.MpReadPlotDto;
import com.allatra.java.automationsystem.dto.MpWritePlotDto;
import com.allatra.java.automationsystem.enumeration.MpNumberType;
import com.allatra.java.automationsystem.enumeration.MpOperation;
import com.allatra.java.automationsystem.formdata.MpFirmwareSnFormData;
import com.allatra.java.automationsystem.formdata.MpHardwareSnFormData;
import com.allatra.java.automationsystem.formdata.MpKpcKicFormData;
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
public class MpAdvancedController {

	// Formularios, pestaña avanzado
	private static final String TIMEOUT = "timeout";
	/**
	 * SUCCESS names the model flag the fragments read to show the saved message. TIMEOUT is both a
	 * model attribute name and the substring searched for in exception messages.
	 */
	private static final String SUCCESS = "success";
	private static final String EXCEPTION = "Exception: ";
	private static final String ERROR_CODE = "Error code ";
	/**
	 * These view names use the Thymeleaf "template :: fragment" form, so each POST renders only
	 * the part of the advanced page that holds its form.
	 */
	private static final String FRAGMENTS_ADVANCED_FRAGMENTS_KIC = "fragments/advanced/fragments :: kic";
	private static final String FRAGMENTS_ADVANCED_FRAGMENTS_KPC = "fragments/advanced/fragments :: kpc";
	private static final String FRAGMENTS_ADVANCED_FRAGMENTS_FIRMWARE = "fragments/advanced/fragments :: firmware";
	private static final String FRAGMENTS_ADVANCED_FRAGMENTS_HARDWARE = "fragments/advanced/fragments :: hardware";
	private static final Logger logger = LoggerFactory.getLogger(MpAdvancedController.class);
	/**
	 * Holds the selected port and device id that every handler uses, and performs the read and
	 * write exchanges with the device.
	 */
	@Autowired
	private MpSerialService serialService;
	
	/**
	 * Full page load. The four form objects go into the model as formData1 to formData4, so each
	 * form on the page has its own backing object.
	 */
	@GetMapping("/advanced")
	public String advanced(@ModelAttribute("formData1") MpHardwareSnFormData formData1,
			@ModelAttribute("formData2") MpFirmwareSnFormData formData2,
			@ModelAttribute("formData3") MpKpcKicFormData formData3,
			@ModelAttribute("formData4") MpKpcKicFormData formData4,
			BindingResult result, 
			Model model
			) {
		// Without a selected port no plot can be sent, so the user is sent back to the start page
		// to pick one.
		if (this.serialService.getSelectedCommPort() == null) {
			return "redirect:/";
		}
		
		model.addAttribute("commPortDesc", this.serialService.getSelectedCommPort().getDescriptivePortName());
		model.addAttribute("commPortName", this.serialService.getSelectedCommPort().getSystemPortName());
		
		// The page starts with the success message hidden.
		model.addAttribute(SUCCESS, false);
		
		return "advanced";
	}
	
	/**
	 * This shares its URL with the write handler below; Spring chooses between them by the
	 * operation request parameter, READ here and WRITE there.
	 */
	@PostMapping(value = "/advanced/serialNumber/saveHardware", params = { "operation=READ" })
	public String serialNumberReadHardware(@ModelAttribute("formData1") MpHardwareSnFormData formData,
			BindingResult result,
			Model model
	) {
		// Read handlers have no @Valid, so only binding errors from the request can skip the
		// device call.
		if (!(result.getErrorCount() > 0)) {
			MpReadPlotDto dto = new MpReadPlotDto();
			// The device id and port come from the service's current selection, so they follow
			// whatever was chosen before this request.
			dto.setId(serialService.getSelectedId());
			dto.setVariable(ADVANCED_HARDWARE_SERIAL_NUMBER_OP);
			// INT sets how the read is decoded, and the reply value string is then parsed with
			// Integer.parseInt.
			dto.setNumberType(MpNumberType.INT);
			
			try {
				MpPlotDto plotDto = this.serialService.read(this.serialService.getSelectedCommPort(), dto);
				
				if (plotDto.getOp() != MpOperation.ERROR) {
					// A value that does not parse throws NumberFormatException, which the catch
					// below turns into a form error.
					formData.setValue(Integer.parseInt(plotDto.getVal()));
				} else {
					if (!(result.getErrorCount() > 0)) {
						// Only the first error is kept, so the fragment shows a single message:
						// "Error code " followed by what MpPlotUtils.getErrorCode returns.
						result.addError(new ObjectError("obj", ERROR_CODE + MpPlotUtils.getErrorCode(plotDto)));
					}
				}
			} catch (Exception e) {
				// Exceptions are logged and shown in the form instead of failing the request, so
				// the fragment still renders. StringUtils.contains returns false for a null
				// message and matches case-sensitively, so only a lowercase "timeout" in the
				// message sets the flag.
				logger.error(e.getLocalizedMessage(), e);
				
				if (!(result.getErrorCount() > 0)) {
					result.addError(new ObjectError("obj", EXCEPTION + e.getLocalizedMessage()));
				}
				
				// Si es un timeout, debe mostrar la opción de cambiar de puerto o reintentar.
				model.addAttribute(TIMEOUT, StringUtils.contains(e.getMessage(), TIMEOUT));
			}
		}
		
		// Read handlers do not set SUCCESS.
		return FRAGMENTS_ADVANCED_FRAGMENTS_HARDWARE;
	}
	
	@PostMapping(value = "/advanced/serialNumber/saveHardware", params = { "operation=WRITE" })
	public String serialNumberWriteHardware(@ModelAttribute("formData1") @Valid MpHardwareSnFormData formData,
			BindingResult result,
			Model model
	) {
		if (!(result.getErrorCount() > 0)) {
			MpWritePlotDto dto = new MpWritePlotDto();
			dto.setId(serialService.getSelectedId());
			dto.setVariable(ADVANCED_HARDWARE_SERIAL_NUMBER_OP);
			// The form value is sent as its decimal string; for example, 1234 becomes "1234".
			dto.setVal(String.valueOf(formData.getValue()));
			dto.setNumberType(MpNumberType.INT);
			
			try {
				MpPlotDto plotDto = this.serialService.write(this.serialService.getSelectedCommPort(), dto);
				
				// A reply that MpPlotUtils.isAck rejects counts as a failed write and produces the
				// error-code message.
				if (!MpPlotUtils.isAck(plotDto)) {
					if (!(result.getErrorCount() > 0)) {
						result.addError(new ObjectError("obj", ERROR_CODE + MpPlotUtils.getErrorCode(plotDto)));
					} 
				}
			} catch (Exception e) {
				logger.error(e.getLocalizedMessage(), e);
				
				if (!(result.getErrorCount() > 0)) {
					result.addError(new ObjectError("obj", EXCEPTION + e.getLocalizedMessage()));
				}
				
				// Si es un timeout, debe mostrar la opción de cambiar de puerto o reintentar.
				model.addAttribute(TIMEOUT, StringUtils.contains(e.getMessage(), TIMEOUT));
			}
		}
		
		// Solo mostrará el mensaje de éxito si no ha saltado ninguna excepción o
		// error, para que solo se pueda aparecer cuando se puede confirmar el guardado.
		model.addAttribute(SUCCESS, !(result.getErrorCount() > 0));
		
		return FRAGMENTS_ADVANCED_FRAGMENTS_HARDWARE;
	}
	
	/**
	 * The firmware serial number is handled like the hardware one, but as FLOAT parsed with
	 * Double.parseDouble; for example, a reply value "1.5" puts 1.5 in the form.
	 */
	@PostMapping(value = "/advanced/serialNumber/saveFirmware", params = { "operation=READ" })
	public String serialNumberReadFirmware(@ModelAttribute("formData2") MpFirmwareSnFormData formData,
			BindingResult result,
			Model model
	) {
		if (!(result.getErrorCount() > 0)) {
			MpReadPlotDto dto = new MpReadPlotDto();
			dto.setId(serialService.getSelectedId());
			dto.setVariable(ADVANCED_FIRMWARE_SERIAL_NUMBER_OP);
			dto.setNumberType(MpNumberType.FLOAT);
			
			try {
				MpPlotDto plotDto = this.serialService.read(this.serialService.getSelectedCommPort(), dto);
				
				if (plotDto.getOp() != MpOperation.ERROR) {
					formData.setValue(Double.parseDouble(plotDto.getVal()));
				} else {
					if (!(result.getErrorCount() > 0)) {
						result.addError(new ObjectError("obj", ERROR_CODE + MpPlotUtils.getErrorCode(plotDto)));
					}
				}
			} catch (Exception e) {
				logger.error(e.getLocalizedMessage(), e);
				
				if (!(result.getErrorCount() > 0)) {
					result.addError(new ObjectError("obj", EXCEPTION + e.getLocalizedMessage()));
				}
				
				// Si es un timeout, debe mostrar la opción de cambiar de puerto o reintentar.
				model.addAttribute(TIMEOUT, StringUtils.contains(e.getMessage(), TIMEOUT));
			}
		}
		
		return FRAGMENTS_ADVANCED_FRAGMENTS_FIRMWARE;
	}
	
	@PostMapping(value = "/advanced/serialNumber/saveFirmware", params = { "operation=WRITE" })
	public String serialNumberWriteFirmware(@ModelAttribute("formData2") @Valid MpFirmwareSnFormData formData,
			BindingResult result,
			Model model
			) {
		if (!(result.getErrorCount() > 0)) {
			MpWritePlotDto dto = new MpWritePlotDto();
			dto.setId(serialService.getSelectedId());
			dto.setVariable(ADVANCED_FIRMWARE_SERIAL_NUMBER_OP);
			// String.valueOf gives the double's decimal text; for example, 2.0 is sent as "2.0".
			dto.setVal(String.valueOf(formData.getValue()));
			dto.setNumberType(MpNumberType.FLOAT);
			
			try {
				MpPlotDto plotDto = this.serialService.write(this.serialService.getSelectedCommPort(), dto);
				
				if (!MpPlotUtils.isAck(plotDto)) {
					if (!(result.getErrorCount() > 0)) {
						result.addError(new ObjectError("obj", ERROR_CODE + MpPlotUtils.getErrorCode(plotDto)));
					} 
				}
			} catch (Exception e) {
				logger.error(e.getLocalizedMessage(), e);
				
				if (!(result.getErrorCount() > 0)) {
					result.addError(new ObjectError("obj", EXCEPTION + e.getLocalizedMessage()));
				}
				
				// Si es un timeout, debe mostrar la opción de cambiar de puerto o reintentar.
				model.addAttribute(TIMEOUT, StringUtils.contains(e.getMessage(), TIMEOUT));
			}
		}
		
		// Solo mostrará el mensaje de éxito si no ha saltado ninguna excepción o
		// error, para que solo se pueda aparecer cuando se puede confirmar el guardado.
		model.addAttribute(SUCCESS, !(result.getErrorCount() > 0));
		
		return FRAGMENTS_ADVANCED_FRAGMENTS_FIRMWARE;
	}
	
	/**
	 * The KPC and KIC handlers delegate to performRead and performWrite, passing only their own
	 * variable code and form.
	 */
	@PostMapping(value = "/advanced/controller/saveKpc", params = { "operation=READ" })
	public String controllerReadKpc(@ModelAttribute("formData3") MpKpcKicFormData formData,
			BindingResult result,
			Model model
	) {
		if (!(result.getErrorCount() > 0)) {
			performRead(ADVANCED_KPC_OP, formData, result, model);
		}
		
		return FRAGMENTS_ADVANCED_FRAGMENTS_KPC;
	}
	
	@PostMapping(value = "/advanced/controller/saveKpc", params = { "operation=WRITE" })
	public String controllerWriteKpc(@ModelAttribute("formData3") @Valid MpKpcKicFormData formData,
			BindingResult result,
			Model model
	) {
		if (!(result.getErrorCount() > 0)) {
			performWrite(ADVANCED_KPC_OP, formData, result, model);
		}
		
		// Solo mostrará el mensaje de éxito si no ha saltado ninguna excepción o
		// error, para que solo se pueda aparecer cuando se puede confirmar el guardado.
		model.addAttribute(SUCCESS, !(result.getErrorCount() > 0));
		
		return FRAGMENTS_ADVANCED_FRAGMENTS_KPC;
	}
	
	@PostMapping(value = "/advanced/controller/saveKic", params = { "operation=READ" })
	public String controllerReadKic(@ModelAttribute("formData4") MpKpcKicFormData formData,
			BindingResult result,
			Model model
	) {
		if (!(result.getErrorCount() > 0)) {
			performRead(ADVANCED_KIC_OP, formData, result, model);
		}
		
		return FRAGMENTS_ADVANCED_FRAGMENTS_KIC;
	}
	
	@PostMapping(value = "/advanced/controller/saveKic", params = { "operation=WRITE" })
	public String controllerWriteKic(@ModelAttribute("formData4") @Valid MpKpcKicFormData formData,
			BindingResult result,
			Model model
	) {
		if (!(result.getErrorCount() > 0)) {	
			performWrite(ADVANCED_KIC_OP, formData, result, model);
		}
		
		// Solo mostrará el mensaje de éxito si no ha saltado ninguna excepción o
		// error, para que solo se pueda aparecer cuando se puede confirmar el guardado.
		model.addAttribute(SUCCESS, !(result.getErrorCount() > 0));
		
		return FRAGMENTS_ADVANCED_FRAGMENTS_KIC;
	}
	
	/**
	 * This is the shared read path for FLOAT variables. It builds the read plot for the given code
	 * and either parses the reply into formData or records one error and the timeout flag in
	 * result and model. Callers only enter when result has no errors.
	 */
	private void performRead(byte variable, MpKpcKicFormData formData, BindingResult result, Model model) {
		MpReadPlotDto dto = new MpReadPlotDto();
		dto.setId(serialService.getSelectedId());
		dto.setVariable(variable);
		dto.setNumberType(MpNumberType.FLOAT);
		
		try {
			MpPlotDto plotDto = this.serialService.read(this.serialService.getSelectedCommPort(), dto);
			
			if (plotDto.getOp() != MpOperation.ERROR) {
				formData.setValue(Double.parseDouble(plotDto.getVal()));
			} else {
				if (!(result.getErrorCount() > 0)) {
					result.addError(new ObjectError("obj", ERROR_CODE + MpPlotUtils.getErrorCode(plotDto)));
				}
			}
		} catch (Exception e) {
			logger.error(e.getLocalizedMessage(), e);
			
			if (!(result.getErrorCount() > 0)) {
				result.addError(new ObjectError("obj", EXCEPTION + e.getLocalizedMessage()));
			}
			
			// Si es un timeout, debe mostrar la opción de cambiar de puerto o reintentar.
			model.addAttribute(TIMEOUT, StringUtils.contains(e.getMessage(), TIMEOUT));
		}
	}
	
	/**
	 * This is the shared write path. It sends formData's value as FLOAT for the given code and
	 * records a single error when the reply is not an acknowledgement or the exchange throws. The
	 * caller then sets SUCCESS from the error count.
	 */
	private void performWrite(byte variable, MpKpcKicFormData formData, BindingResult result, Model model) {
		MpWritePlotDto dto = new MpWritePlotDto();
		dto.setId(serialService.getSelectedId());
		dto.setVariable(variable);
		dto.setVal(String.valueOf(formData.getValue()));
		dto.setNumberType(MpNumberType.FLOAT);
		
		try {
			MpPlotDto plotDto = this.serialService.write(this.serialService.getSelectedCommPort(), dto);
			
			if (!MpPlotUtils.isAck(plotDto)) {
				if (!(result.getErrorCount() > 0)) {
					result.addError(new ObjectError("obj", ERROR_CODE + MpPlotUtils.getErrorCode(plotDto)));
				} 
			}
		} catch (Exception e) {
			logger.error(e.getLocalizedMessage(), e);
			
			if (!(result.getErrorCount() > 0)) {
				result.addError(new ObjectError("obj", EXCEPTION + e.getLocalizedMessage()));
			}
			
			// Si es un timeout, debe mostrar la opción de cambiar de puerto o reintentar.
			model.addAttribute(TIMEOUT, StringUtils.contains(e.getMessage(), TIMEOUT));
		}
	}
	
	
}
